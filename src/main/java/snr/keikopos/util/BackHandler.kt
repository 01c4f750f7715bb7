package snr.keikopos.util

import androidx.compose.runtime.Composable

/**
 * The back gesture (on the desktop, the Esc key), through Compose's own back handler.
 */
@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) =
    androidx.compose.ui.backhandler.BackHandler(enabled, onBack)
