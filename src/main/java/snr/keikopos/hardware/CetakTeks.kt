package snr.keikopos.hardware

import javax.print.DocFlavor
import javax.print.PrintServiceLookup
import javax.print.SimpleDoc

/**
 * Sends plain text to the print service named [namaPrinter], else to the default or first one;
 * returns the message when it cannot print.
 */
fun cetakTeks(namaPrinter: String?, teks: String): String? {
    val semua = PrintServiceLookup.lookupPrintServices(null, null)
    val printer = semua.firstOrNull { it.name == namaPrinter } ?: PrintServiceLookup.lookupDefaultPrintService() ?: semua.firstOrNull()
        ?: return "Printer belum dipilih"
    return try {
        printer.createPrintJob().print(SimpleDoc(teks.toByteArray(), DocFlavor.BYTE_ARRAY.AUTOSENSE, null), null)
        null
    } catch (e: Exception) {
        "Gagal mencetak: ${e.message}"
    }
}
