package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

import snr.keikopos.global.isEnterFisik

/**
 * Pintasan Enter untuk lompat ke field berikutnya di form varian. Hanya menanggapi KeyDown dari
 * Enter fisik, tidak saat menu atribut sedang terbuka, dan hanya untuk field berindeks 0..6.
 */
internal class BarangVarianEnterKeyHandler(
    private val menuAtributTerbuka: MutableState<Boolean>,
    private val idxFokus: MutableState<Int>,
    private val urutanFokus: List<FocusRequester>,
) : (KeyEvent) -> Boolean {

    override fun invoke(ev: KeyEvent): Boolean {
        // Only KeyDown is handled, so one Enter press moves focus once and is not repeated on
        // KeyUp.
        if (ev.type != KeyEventType.KeyDown) return false
        if (!isEnterFisik(ev)) return false
        if (menuAtributTerbuka.value) return false
        // Returning true consumes the Enter. For any other index it is left unconsumed for other
        // handlers.
        if (idxFokus.value in 0..6) {
            pindahFokusBerikut(urutanFokus, idxFokus)
            return true
        }
        return false
    }
}
