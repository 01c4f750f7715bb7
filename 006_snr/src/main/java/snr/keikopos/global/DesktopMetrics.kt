package snr.keikopos.global

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object DesktopMetrics {
    val iconSm: Dp = 16.dp
    val iconSlot: Dp = 32.dp
}
