package snr.keikopos.hardware

import javax.print.PrintServiceLookup

/** The printers of this machine: the JVM's print services. */
class PrinterManager {
    /** Printing on the desktop needs no permission. */
    fun hasPermissions(): Boolean = true

    fun requestPermissions() {}

    fun getAvailablePrinters(): List<String> = PrintServiceLookup.lookupPrintServices(null, null).map { it.name }
}
