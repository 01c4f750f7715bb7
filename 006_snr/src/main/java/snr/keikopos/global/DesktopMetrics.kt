package snr.keikopos.global

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object DesktopMetrics {
    val iconSm: Dp = 16.dp
    val iconSlot: Dp = 32.dp
    val cellPadX: Dp = 8.dp
    val ctlHSm: Dp = 28.dp
    val fsGrid: TextUnit = 13.sp
}
