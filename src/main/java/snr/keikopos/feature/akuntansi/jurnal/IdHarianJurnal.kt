/*
 * Builds a daily journal ID from a date string, a suffix, an optional terminal and a sequence
 * number.
 */
package snr.keikopos.feature.akuntansi.jurnal

/**
 * ID jurnal harian berformat `AUTO[terminal]YYMMDD-SUFFIX`, ditambah `-seq` bila seq bukan 0.
 */
fun idHarianJurnal(hariKe: String, suffix: String, seq: Int = 0, terminal: String = ""): String {
    val iso = hariKe.trim().take(10)
    val parts = iso.split("-")
    // Only a four-digit-year, three-part date is compacted to YYMMDD with month and day
    // zero-padded; any other input just loses its hyphens.
    val compactDate = if (parts.size == 3 && parts[0].length == 4) {
        val year = parts[0].takeLast(2)
        val month = parts[1].padStart(2, '0')
        val day = parts[2].padStart(2, '0')
        "$year$month$day"
    } else {
        hariKe.replace("-", "")
    }
    val base = "AUTO$terminal$compactDate-$suffix"
    // A sequence of 0 adds no trailing part.
    return if (seq == 0) base else "$base-$seq"
}
