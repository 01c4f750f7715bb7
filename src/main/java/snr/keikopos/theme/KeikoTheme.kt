/*
 * Holds one fixed set of extra colours; statusBerhasil is the same colour as success.
 */
package snr.keikopos.theme

import androidx.compose.ui.graphics.Color

/** Colours beside the Material scheme. */
object KeikoTheme {
    class ExtraColors(val success: Color) {
        val statusBerhasil = success
        val statusBahaya = Color(0xFFC62828)
        val iosOrange = Color(0xFFFF9500)
    }

    val extraColors = ExtraColors(success = Color(0xFF2E7D32))
}
