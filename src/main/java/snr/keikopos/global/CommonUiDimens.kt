package snr.keikopos.global

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object CommonUiDimens {
    val spacingXXs: Dp = 2.dp
    val spacingXs: Dp = 4.dp
    val spacingSm: Dp = 8.dp
    val spacingMd: Dp = 12.dp
    val cornerSm: Dp = 6.dp

    /** A phone held sideways; never on this desktop program. */
    fun isAndroidPhoneLandscape(maxWidth: Dp, maxHeight: Dp): Boolean = false

    /** The desktop shell (menu bar, sidebar, status bar) is used on this desktop program. */
    fun isDesktopLayoutActive(): Boolean = true

    val spacingLg: Dp = 16.dp
    val fieldVerticalSpacing: Dp = 8.dp
    val trailingIconGap: Dp = 2.dp

    /** Never Android: this is the desktop program. */
    fun isAndroid(): Boolean = false

    /** The window is wide (see [AppViewportState]). */
    fun isWideScreen(): Boolean = AppViewportState.isWideScreen
}
