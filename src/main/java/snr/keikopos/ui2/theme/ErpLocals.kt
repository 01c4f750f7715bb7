package snr.keikopos.ui2.theme

import androidx.compose.runtime.compositionLocalOf

/** The colours, glass palette and glass switch a workspace reads; its host provides them. */
val LocalErpColors = compositionLocalOf<ErpColorPalette> { error("LocalErpColors is not provided") }
val LocalWinUiGlassPalette = compositionLocalOf<WinUiGlassPalette> { error("LocalWinUiGlassPalette is not provided") }
val LocalIsGlass = compositionLocalOf { false }
