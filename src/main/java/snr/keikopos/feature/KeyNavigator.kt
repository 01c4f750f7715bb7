package snr.keikopos.feature

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import snr.keikopos.feature.tabs.DocTabs

/**
 * Keyboard shortcuts between open documents: Ctrl+1…9 opens the screen of the n-th tab again in a
 * new tab, Shift+1…9 opens it afresh in place of the active tab. A digit without Ctrl or Shift is
 * no shortcut, so typing is left alone.
 */
object KeyNavigator {
    var modKosong = true
        private set
    var modCtrl = false
        private set
    var modShift = false
        private set

    private val angka = listOf(Key.One, Key.Two, Key.Three, Key.Four, Key.Five, Key.Six, Key.Seven, Key.Eight, Key.Nine)

    /** The key of the tab the shortcut names, or null when the event is no shortcut. */
    fun navKeyFor(event: KeyEvent): String? {
        val n = angka.indexOf(event.key).takeIf { it >= 0 } ?: return null
        modCtrl = event.isCtrlPressed
        modShift = event.isShiftPressed
        modKosong = !modCtrl && !modShift
        if (modKosong) return null
        return DocTabs.openTabs.getOrNull(n)?.key
    }
}

/** The title of the tab a digit shortcut names. */
val KeyEvent.judulPintasan: String
    get() = DocTabs.openTabs.find { it.key == KeyNavigator.navKeyFor(this) }?.title.orEmpty()

/** Raised when a navigation shortcut was used. */
object NavRegisterPrompt {
    val perluTanya = mutableStateOf(false)
}
