/*
 * Maps the current Material colour scheme onto the ERP roles that plain-style screens read, so
 * those colours follow whichever light or dark scheme is active. Success and warning come from
 * WinUiGlassLightPalette whatever the scheme, while danger follows the scheme's error colour.
 */
package snr.keikopos.ui2.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

/**
 * Colours of the ERP screens in the plain (non-glass) style.
 */
class ErpColorPalette(
    val bgCanvas: Color,
    val bgSurface: Color,
    val bgElevated: Color,
    val bgSelected: Color,
    val borderSubtle: Color,
    val borderStrong: Color,
    val accentPrimary: Color,
    val accentOnPrimary: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val semanticSuccess: Color,
    val semanticDanger: Color,
    val semanticWarning: Color,
    val rowSelected: Color,
    val rowStriped: Color,
)

/**
 * The ERP colours of the current Material colour scheme, so they follow the light or dark theme.
 */
@Composable
fun rememberErpColors(): ErpColorPalette {
    val c = MaterialTheme.colorScheme
    /**
     * Keyed on the colour scheme object, so a new palette is built only when the scheme instance
     * changes, such as on a light/dark switch.
     */
    return remember(c) {
        // bgSelected and rowSelected are both primary at 12% alpha. textMuted is onSurfaceVariant
        // at 60% alpha, and rowStriped is surfaceVariant at 40% alpha.
        ErpColorPalette(
            bgCanvas = c.background,
            bgSurface = c.surface,
            bgElevated = c.surfaceVariant,
            bgSelected = c.primary.copy(alpha = .12f),
            borderSubtle = c.outlineVariant,
            borderStrong = c.outline,
            accentPrimary = c.primary,
            accentOnPrimary = c.onPrimary,
            textPrimary = c.onSurface,
            textSecondary = c.onSurfaceVariant,
            textMuted = c.onSurfaceVariant.copy(alpha = .6f),
            semanticSuccess = WinUiGlassLightPalette.statusSuccess,
            semanticDanger = c.error,
            semanticWarning = WinUiGlassLightPalette.statusWarning,
            rowSelected = c.primary.copy(alpha = .12f),
            rowStriped = c.surfaceVariant.copy(alpha = .4f),
        )
    }
}
