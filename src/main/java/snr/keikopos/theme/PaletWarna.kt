package snr.keikopos.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb

/** One shade of a colour family. */
class VarianWarna(val nama: String, val hex: String)

/** A family of the theme's main colour ([hex]) with its shades, light to dark. */
class KeluargaWarna(val nama: String, val hex: String, val varian: List<VarianWarna>)

private fun keluarga(nama: String, muda: String, utama: String, tua: String) =
    KeluargaWarna(nama, utama, listOf(VarianWarna("Muda", muda), VarianWarna("Utama", utama), VarianWarna("Tua", tua)))

/** The main colours the theme may take. */
val PALET_WARNA_UTAMA: List<KeluargaWarna> = listOf(
    keluarga("Biru", "#B3E5FC", "#4FC3F7", "#0277BD"),
    keluarga("Hijau", "#C8E6C9", "#66BB6A", "#2E7D32"),
    keluarga("Merah", "#FFCDD2", "#EF5350", "#C62828"),
    keluarga("Oranye", "#FFE0B2", "#FFA726", "#E65100"),
    keluarga("Ungu", "#E1BEE7", "#AB47BC", "#6A1B9A"),
    keluarga("Teal", "#B2DFDB", "#26A69A", "#00695C"),
    keluarga("Abu", "#ECEFF1", "#90A4AE", "#455A64"),
)

/** "#RRGGBB" as a colour; null when it is not one. */
fun warnaDariHex(hex: String): Color? =
    hex.trim().removePrefix("#").takeIf { it.length == 6 }?.toLongOrNull(16)?.let { Color(0xFF000000 or it) }

fun hexDariWarna(warna: Color): String = "#%06X".format(warna.toArgb() and 0xFFFFFF)

/** The family whose colour or shade lies nearest to [hex]. */
fun keluargaTerdekat(hex: String): KeluargaWarna {
    val w = warnaDariHex(hex) ?: return PALET_WARNA_UTAMA.first()
    fun jarak(h: String) = warnaDariHex(h)!!.let { (it.red - w.red).let { d -> d * d } + (it.green - w.green).let { d -> d * d } + (it.blue - w.blue).let { d -> d * d } }
    return PALET_WARNA_UTAMA.minBy { k -> (k.varian.map { it.hex } + k.hex).minOf(::jarak) }
}

/** The WCAG contrast ratio of two colours. */
private fun kontras(a: Color, b: Color): Float =
    (maxOf(a.luminance(), b.luminance()) + 0.05f) / (minOf(a.luminance(), b.luminance()) + 0.05f)

/** Text in [hex] reads on the dark theme's background (contrast at least 4.5:1). */
fun terbacaDiGelap(hex: String): Boolean = warnaDariHex(hex)?.let { kontras(it, Color(0xFF121212)) >= 4.5f } ?: false

fun terbacaDiTerang(hex: String): Boolean = warnaDariHex(hex)?.let { kontras(it, Color.White) >= 4.5f } ?: false

/** Black or white, whichever reads on [hex]. */
fun tintaOtomatis(hex: String): Color = if ((warnaDariHex(hex)?.luminance() ?: 0f) > 0.4f) Color.Black else Color.White

fun garisLembut(warna: Color): Color = warna.copy(alpha = 0.4f)
