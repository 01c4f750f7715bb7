package snr.sollero.feature.transaksi.penjualan.ui2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import snr.keikopos.data.AppSettingService

/** The desktop systems the POS treats as such. */
object Platform {
    private val os = System.getProperty("os.name").orEmpty()
    val isMac = os.startsWith("Mac")
    val isWindows = os.startsWith("Windows")
}

/** A stored preference of this device, read from the settings store (a Boolean; other types keep the default). */
@Suppress("UNCHECKED_CAST")
@Composable
fun <T> store(key: String, default: T): T = remember(key) {
    if (default is Boolean) AppSettingService().getBooleanItem(key, default) as T else default
}
