package snr.keikopos.shared.master

/**
 * The next item code of a kind in a month: prefix + yyMM + a 3-digit sequence past the highest
 * one in use (HDK2608001, HDK2608002 …).
 */
fun buatKodeBarangBerikutnya(prefix: String, datePart: String, kodes: List<String>): String {
    val awal = prefix + datePart
    val terakhir = kodes.filter { it.startsWith(awal, ignoreCase = true) }
        .mapNotNull { it.substring(awal.length).toIntOrNull() }.maxOrNull() ?: 0
    return awal + (terakhir + 1).toString().padStart(3, '0')
}
