package snr.keikopos.global

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Spacing shared by the screens, and the layout this program runs in: always the desktop one.
 */
object CommonUiDimens {
    val spacingXXs = 2.dp
    val spacingSm = 8.dp
    val spacingMd = 12.dp

    fun isDesktopLayoutActive(): Boolean = true

    /**
     * A phone held sideways; there is none on the desktop.
     */
    fun isAndroidPhoneLandscape(maxWidth: Dp, maxHeight: Dp): Boolean = false
}
