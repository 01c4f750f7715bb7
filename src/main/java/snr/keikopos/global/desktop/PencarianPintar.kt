package snr.keikopos.global.desktop

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Whether the smart-search palette is open. */
object PencarianPintar {
    var terbuka by mutableStateOf(false)
}
