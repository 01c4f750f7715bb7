package snr.keikopos.global

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object DesktopMetrics {
    val iconSm: Dp = 16.dp
    val iconSlot: Dp = 32.dp
    /** Height of a small control, such as a grid row's action button. */
    val ctlHSm: Dp = 28.dp
    val fsGrid: TextUnit = 13.sp
    val fsUi: TextUnit = 13.sp
    val fsLabel: TextUnit = 12.sp
    /** Padding of a cell, and the gap between checks and badges. */
    val cellPadX: Dp = 8.dp
    val chkGap: Dp = 6.dp
}
