package snr.keikopos.hardware

import javax.print.PrintServiceLookup

/** The printers of this machine: the JVM's print services. */
class PrinterManager {
    fun hasPermissions(): Boolean = true
    fun requestPermissions() {}
    fun getAvailablePrinters(): List<String> = PrintServiceLookup.lookupPrintServices(null, null).map { it.name }
}

val printerManager = PrinterManager()
