/*
 * Supplies the glass color palette that screens draw with, chosen by layout and brightness. When
 * the desktop layout is active, one of the two fixed palettes is picked by the brightness of the
 * Material background. Otherwise a palette is built from the Material color scheme itself. Both
 * paths wrap the result in remember, keyed on the inputs that can change it.
 */
package snr.keikopos.ui2.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import snr.keikopos.global.CommonUiDimens

/** Fixed light palette used by the desktop layout. */
val WinUiGlassLightPalette: WinUiGlassPalette = WinUiGlassPalette(
    isDark = false,
    background = Brush.verticalGradient(
        listOf(Color(0xFFF8FAFC), Color(0xFFEEF2F6)),
    ),
    surface = Color(0xF2FFFFFF),
    surfaceElevated = Color(0xFAFFFFFF),
    surfaceInput = Color(0xF8FFFFFF),
    surfaceOverlay = Color(0xFFFFFFFF),
    borderBrush = Brush.verticalGradient(listOf(Color(0xFFFFFFFF), Color(0x260F172A))),
    border = Color(0x1F0F172A),
    accent = Color(0xFF0067C0),
    accentFill = Color(0xFF0067C0),
    accentEnd = Color(0xFF1975C5),
    onAccent = Color(0xFFFFFFFF),
    focusRing = Color(0xFF0067C0),
    textPrimary = Color(0xFF0F172A),
    textSecondary = Color(0xFF334155),
    textMuted = Color(0xFF64748B),
    textDisabled = Color(0xFF94A3B8),
    hoverFill = Color(0x0F0F172A),
    selectFill = Color(0x1A0067C0),
    statusSuccess = Color(0xFF0F7B0F),
    statusWarning = Color(0xFF9D5D00),
    statusDanger = Color(0xFFC42B1C),
)

/** Fixed dark palette used by the desktop layout. */
val WinUiGlassDarkPalette: WinUiGlassPalette = WinUiGlassPalette(
    isDark = true,
    background = Brush.verticalGradient(
        listOf(
            Color(0xFF071731),
            Color(0xFF010B17),
            Color(0xFF00012D),
        ),
    ),
    surface = Color(0x33071731),
    surfaceElevated = Color(0x400A1E40),
    surfaceInput = Color(0x350A1E42),
    surfaceOverlay = Color(0x18FFFFFF),
    borderBrush = Brush.verticalGradient(listOf(Color(0x4D4185FF), Color(0x1F2564EF))),
    border = Color(0x2B4185FF),
    accent = Color(0xFF4185FF),
    accentFill = Color(0xFF4185FF),
    accentEnd = Color(0xFF2564EF),
    onAccent = Color(0xFFFFFFFF),
    focusRing = Color(0xFF4185FF),
    textPrimary = Color(0xFFF8FAFC),
    textSecondary = Color(0xFFCBD5E1),
    textMuted = Color(0xFF94A3B8),
    textDisabled = Color(0xFF64748B),
    hoverFill = Color(0x1AFFFFFF),
    selectFill = Color(0x2E2564EF),
    statusSuccess = Color(0xFF6CCB5F),
    statusWarning = Color(0xFFFCE100),
    statusDanger = Color(0xFFFF99A4),
)

@Composable
fun rememberWinUiGlassPalette(): WinUiGlassPalette {
    // Outside the desktop layout the palette follows the Material color scheme.
    if (!CommonUiDimens.isDesktopLayoutActive()) {
        val colorScheme = MaterialTheme.colorScheme
        // Keyed on the whole color scheme, so any theme change rebuilds the palette, while
        // recompositions with the same scheme reuse the cached instance.
        return remember(colorScheme) {
            // Luminance runs from 0 to 1, and anything below 0.5 counts as dark. A near-black
            // background with luminance 0.02 gives isDark = true, and a white one with luminance
            // 1.0 gives false.
            val isDark = colorScheme.background.luminance() < .5f
            val bg = colorScheme.background
            val surface = colorScheme.surface
            val onSurface = colorScheme.onSurface
            val primary = colorScheme.primary
            val onPrimary = colorScheme.onPrimary
            val border = colorScheme.outlineVariant
            // Each gradient repeats one color, so it paints as a solid fill, and the four surface
            // roles collapse to the same surface color. The weaker text and fill roles are derived
            // by alpha, e.g. textDisabled is onSurface at 38% opacity and selectFill is primary at
            // 12%. The status colors come from the light palette whatever isDark is.
            WinUiGlassPalette(
                isDark = isDark,
                background = Brush.verticalGradient(listOf(bg, bg)),
                surface = surface,
                surfaceElevated = surface,
                surfaceInput = surface,
                surfaceOverlay = surface,
                borderBrush = Brush.verticalGradient(listOf(border, border)),
                border = border,
                accent = primary,
                accentFill = primary,
                accentEnd = primary,
                onAccent = onPrimary,
                focusRing = primary,
                textPrimary = onSurface,
                textSecondary = colorScheme.onSurfaceVariant,
                textMuted = colorScheme.onSurfaceVariant.copy(alpha = .55f),
                textDisabled = onSurface.copy(alpha = .38f),
                hoverFill = onSurface.copy(alpha = .06f),
                selectFill = primary.copy(alpha = .12f),
                statusSuccess = WinUiGlassLightPalette.statusSuccess,
                statusWarning = WinUiGlassLightPalette.statusWarning,
                statusDanger = WinUiGlassLightPalette.statusDanger,
            )
        }
    }
    // On this path only the brightness of the Material background is read. The other Material
    // colors have no effect on the result.
    val isDark = MaterialTheme.colorScheme.background.luminance() < .5f
    // Keyed on isDark alone, so the palette changes only when the background crosses the 0.5
    // threshold. Either branch returns one of the shared top-level instances rather than a new
    // palette.
    return remember(isDark) { if (isDark) WinUiGlassDarkPalette else WinUiGlassLightPalette }
}
