package snr.keikopos.feature.produksi

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.util.DateTimeUtils

// === Nota perolehan titipan ===
//
// No-nota = `NT-yyMMdd####`. Seq = nomor terakhir dengan prefix yang sama + 1.

/** Prefix nota untuk satu tanggal. */
fun prefixNoNotaTitip(yyMMdd: String): String = "NT-$yyMMdd"

/** Ekor `yyMMdd` dari cap ISO ("yyyy-MM-dd" / "yyyy-MM-ddTHH:mm:ss"): digit tanggal, 6 terakhir. */
fun tanggalYyMmDd(tanggal: String): String = tanggal.substringBefore(' ').substringBefore('T').filter { it.isDigit() }.takeLast(6)

/** No-nota berikutnya untuk [prefix]: seq naik dari [terakhir] (null/beda-prefix → 0001). */
fun nomorNotaBerikutnya(prefix: String, terakhir: String?, lebarSeq: Int = 4): String {
    // A last number from another prefix or with a non-numeric tail restarts at 0001; past 9999 the
    // tail widens, since padStart never truncates.
    val seqTerakhir = if (terakhir != null && terakhir.startsWith(prefix)) terakhir.removePrefix(prefix).toIntOrNull() ?: 0 else 0
    return prefix + (seqTerakhir + 1).toString().padStart(lebarSeq, '0')
}

/** Generate no-nota berikutnya dari DB. [tanggalIso] = tanggal nota; tak valid → tanggal sekarang. */
suspend fun generateNoNotaTitip(tanggalIso: String): String {
    // Example: "2024-01-05T10:00:00" → "240105"; input without six digits falls back to the
    // current time, then to "000000".
    val yyMMdd = tanggalYyMmDd(tanggalIso).takeIf { it.length == 6 } ?: tanggalYyMmDd(DateTimeUtils.getCurrentDateTimeString()).takeIf { it.length == 6 } ?: "000000"
    val prefix =
        prefixNoNotaTitip(
            yyMMdd,
        )
    val terakhir =
        try {
            DatabaseHelper.sumberDataProduksi.noNotaTitipTerakhir(prefix)
        } catch (e: Exception) {
            println("[Titip] generateNoNotaTitip: ${e.message}")
            // A failed lookup is logged and passed on to the caller.
            throw e
        }
    return nomorNotaBerikutnya(prefix, terakhir)
}
