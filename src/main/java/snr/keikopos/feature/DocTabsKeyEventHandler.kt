package snr.keikopos.feature

import androidx.compose.ui.input.key.KeyEvent

import snr.keikopos.feature.tabs.DocTabs

/**
 * Handler key events untuk DocTabs.
 * Menggunakan DocTabs.handleKeyEvent langsung.
 */
object DocTabsKeyEventHandler : (KeyEvent) -> Boolean {
    /**
     * Passes DocTabs' result through unchanged, so unhandled keys keep propagating.
     */
    override fun invoke(event: KeyEvent): Boolean = DocTabs.handleKeyEvent(event)
}
