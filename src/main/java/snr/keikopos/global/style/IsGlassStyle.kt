package snr.keikopos.global.style

import androidx.compose.foundation.BorderStroke
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalSessionManager

/**
 * True while the glass style variant is chosen in the settings.
 */
@Composable
fun isGlassStyle(): Boolean = LocalSessionManager.current.styleVariant == "glass"

/** The fill of a card in the glass style. */
val glassSurfaceColor: Color = Color(0x33FFFFFF)

/** The border of a card: a thin light line in the glass style, none otherwise. */
val glassCardBorder: BorderStroke?
    @Composable get() = if (isGlassStyle()) BorderStroke(1.dp, Color(0x40FFFFFF)) else null
