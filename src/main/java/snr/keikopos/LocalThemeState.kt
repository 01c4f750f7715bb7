package snr.keikopos

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * True while the dark theme is on. Provided at the program's root.
 */
val LocalThemeState = staticCompositionLocalOf { false }

/**
 * Switches the theme: true for dark, false for light. Provided at the program's root.
 */
val LocalThemeUpdater = staticCompositionLocalOf<(Boolean) -> Unit> { {} }
