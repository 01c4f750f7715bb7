/*
 * Stands in for a printer by registering itself as a JVM PrintService: daftarkan adds it to
 * PrintServiceLookup, retrying until registration succeeds, and each job's data goes to a new file
 * in folder(), numbered by counting the folder's files under a lock, so with three files present
 * the next is job-0004.txt.
 */
package snr.keikopos.hardware

// Stand-in for a printer (a device): a JVM print service that writes each job it is sent to a
// file in the data folder's "cetak" folder, registered at the program's start.

import java.io.File
import javax.print.Doc
import javax.print.DocFlavor
import javax.print.DocPrintJob
import javax.print.PrintService
import javax.print.PrintServiceLookup
import javax.print.attribute.Attribute
import javax.print.attribute.AttributeSet
import javax.print.attribute.HashAttributeSet
import javax.print.attribute.HashPrintJobAttributeSet
import javax.print.attribute.HashPrintServiceAttributeSet
import javax.print.attribute.PrintRequestAttributeSet
import javax.print.attribute.PrintServiceAttribute
import javax.print.attribute.PrintServiceAttributeSet
import javax.print.event.PrintJobAttributeListener
import javax.print.event.PrintJobListener
import javax.print.event.PrintServiceAttributeListener
import snr.keikopos.folderData

object PrinterBerkas : PrintService {
    const val NAMA = "Printer Berkas"

    /** Where the jobs land, one file each, numbered in the order they came. */
    fun folder(): File = File(folderData(), "cetak").also { it.mkdirs() }

    private var terdaftar = false

    fun daftarkan() {
        if (!terdaftar) terdaftar = PrintServiceLookup.registerService(this)
    }

    override fun getName() = NAMA
    override fun createPrintJob(): DocPrintJob = object : DocPrintJob {
        override fun getPrintService() = this@PrinterBerkas
        override fun getAttributes() = HashPrintJobAttributeSet()
        override fun addPrintJobListener(l: PrintJobListener?) {}
        override fun removePrintJobListener(l: PrintJobListener?) {}
        override fun addPrintJobAttributeListener(l: PrintJobAttributeListener?, a: javax.print.attribute.PrintJobAttributeSet?) {}
        override fun removePrintJobAttributeListener(l: PrintJobAttributeListener?) {}
        override fun print(doc: Doc, attributes: PrintRequestAttributeSet?) {
            val isi = when (val data = doc.printData) {
                is ByteArray -> data
                is String -> data.toByteArray()
                else -> doc.streamForBytes?.readBytes() ?: data.toString().toByteArray()
            }
            synchronized(PrinterBerkas) {
                val f = folder()
                File(f, "job-%04d.txt".format((f.list()?.size ?: 0) + 1)).writeBytes(isi)
            }
        }
    }

    override fun addPrintServiceAttributeListener(l: PrintServiceAttributeListener?) {}
    override fun removePrintServiceAttributeListener(l: PrintServiceAttributeListener?) {}
    override fun getAttributes(): PrintServiceAttributeSet = HashPrintServiceAttributeSet()
    override fun <T : PrintServiceAttribute?> getAttribute(category: Class<T>?): T? = null
    override fun getSupportedDocFlavors(): Array<DocFlavor> = arrayOf(DocFlavor.BYTE_ARRAY.AUTOSENSE, DocFlavor.STRING.TEXT_PLAIN)
    override fun isDocFlavorSupported(flavor: DocFlavor?) = flavor in supportedDocFlavors
    override fun getSupportedAttributeCategories(): Array<Class<*>> = emptyArray()
    override fun isAttributeCategorySupported(category: Class<out Attribute>?) = false
    override fun getDefaultAttributeValue(category: Class<out Attribute>?): Any? = null
    override fun getSupportedAttributeValues(category: Class<out Attribute>?, flavor: DocFlavor?, attributes: AttributeSet?): Any? = null
    override fun isAttributeValueSupported(attrval: Attribute?, flavor: DocFlavor?, attributes: AttributeSet?) = true
    override fun getUnsupportedAttributes(flavor: DocFlavor?, attributes: AttributeSet?): AttributeSet? = null
    override fun getServiceUIFactory() = null
}
