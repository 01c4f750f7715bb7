/*
 * Holds the glass-style colours as constructor values and exposes the role names the screens read
 * as getters over those values.
 */
package snr.keikopos.ui2.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Colours of the WinUI glass style. The glass and row roles that the screens read are taken from
 * the surface, border and fill colours.
 */
class WinUiGlassPalette(
    val isDark: Boolean,
    val background: Brush,
    val surface: Color,
    val surfaceElevated: Color,
    val surfaceInput: Color,
    val surfaceOverlay: Color,
    val borderBrush: Brush,
    val border: Color,
    val accent: Color,
    val accentFill: Color,
    val accentEnd: Color,
    val onAccent: Color,
    val focusRing: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val textDisabled: Color,
    val hoverFill: Color,
    val selectFill: Color,
    val statusSuccess: Color,
    val statusWarning: Color,
    val statusDanger: Color,
) {
    /**
     * Each role is a getter with no stored copy, so it always returns its source value.
     */
    val glassPanelBg get() = surface
    val glassPanelElevated get() = surfaceElevated
    val glassCardBg get() = surfaceOverlay
    val glassControlBg get() = surfaceInput
    val glassBorderSubtle get() = border
    val accentPrimary get() = accent
    /**
     * selectedTint, cardSelectedBg and rowActive all return selectFill, so changing selectFill
     * recolours all three.
     */
    val selectedTint get() = selectFill
    val cardSelectedBg get() = selectFill
    val rowActive get() = selectFill
    /**
     * Not taken from the palette, so unselected rows show whatever lies behind them.
     */
    val rowDefault get() = Color.Transparent
    /**
     * Striped rows reuse hoverFill.
     */
    val rowStriped get() = hoverFill
}
