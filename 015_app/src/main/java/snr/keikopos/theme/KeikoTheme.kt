package snr.keikopos.theme

import androidx.compose.ui.graphics.Color

/** Colours beside the Material scheme. */
object KeikoTheme {
    class ExtraColors(val success: Color)

    val extraColors = ExtraColors(success = Color(0xFF2E7D32))
}
