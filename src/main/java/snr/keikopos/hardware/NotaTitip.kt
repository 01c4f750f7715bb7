package snr.keikopos.hardware

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.global.formatNumber
import snr.keikopos.global.formatThousandSeparator

/** The documents printed for an SPK. */
enum class DokumenTitip(val judul: String) { SPK("SPK"), NOTA_TITIP("Nota Titip"), SURAT_JALAN("Surat Jalan") }

/** A material (roll) line of the document. */
data class NotaTitipRow(val kode: String, val qty: Double, val noBatch: String?, val nilai: Double)

/** What an SPK document shows. */
data class NotaTitipData(
    val noSpk: String,
    val noNota: String?,
    val tanggal: String,
    val rekanan: String?,
    val kodeProduk: String,
    val qtyRencana: Double,
    val rows: List<NotaTitipRow>,
    val footer: String = "",
)

/** The SPK with its materials, or null when there is no such SPK. */
suspend fun loadNotaTitipData(noSpk: String): NotaTitipData? {
    val sumber = DatabaseHelper.sumberDataProduksi
    val spk = DatabaseHelper.getDatabase().productionOrderDao().selectByNoSpk(noSpk) ?: return null
    return NotaTitipData(
        spk.noSpk, spk.noNotaTitip, spk.tglKirim ?: spk.tanggal ?: "", spk.rekananId?.let { sumber.namaRekananPerId()[it] },
        spk.kodeProduk, spk.qtyRencana,
        sumber.bahanSpk(noSpk).map { NotaTitipRow(it.kodeBahan, it.qty, it.noBatch, it.hargaSerah) },
    )
}

/** Prints SPK documents as text to the printer named [namaPrinter]. */
class NotaTitipPrinter(private val namaPrinter: String?) {
    fun teks(data: NotaTitipData, dokumen: DokumenTitip): String = buildString {
        appendLine(dokumen.judul.uppercase())
        appendLine("No. SPK : ${data.noSpk}")
        data.noNota?.let { appendLine("No. Nota: $it") }
        appendLine("Tanggal : ${data.tanggal}")
        data.rekanan?.let { appendLine("Rekanan : $it") }
        appendLine("Produk  : ${data.kodeProduk} x ${formatNumber(data.qtyRencana)}")
        appendLine("-".repeat(32))
        data.rows.forEach { r ->
            appendLine("${r.kode}${r.noBatch?.let { " ($it)" } ?: ""}  ${formatNumber(r.qty)}  ${formatThousandSeparator(r.nilai)}")
        }
        appendLine("-".repeat(32))
        if (data.footer.isNotBlank()) appendLine(data.footer)
    }

    /** False when no printer is chosen or the job fails. */
    fun print(data: NotaTitipData, dokumen: DokumenTitip): Boolean =
        !namaPrinter.isNullOrBlank() && cetakTeks(namaPrinter, teks(data, dokumen)) == null
}
