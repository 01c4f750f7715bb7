package snr.keikopos.feature

import androidx.compose.ui.input.key.KeyEvent

import snr.keikopos.feature.sections.home_desktop.tanganiTombolPalet

/**
 * Menghubungkan tombol palet ke tanganiTombolPalet di sections.
 */
object PaletKeyEventHandler : (KeyEvent) -> Boolean {
    /**
     * Returns tanganiTombolPalet's result; in Compose, true marks the key event consumed.
     */
    override fun invoke(event: KeyEvent): Boolean = tanganiTombolPalet(event)
}
