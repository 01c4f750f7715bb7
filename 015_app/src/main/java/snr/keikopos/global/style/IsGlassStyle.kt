package snr.keikopos.global.style

import androidx.compose.runtime.Composable
import snr.keikopos.LocalSessionManager

/**
 * True while the glass style variant is chosen in the settings.
 */
@Composable
fun isGlassStyle(): Boolean = LocalSessionManager.current.styleVariant == "glass"
