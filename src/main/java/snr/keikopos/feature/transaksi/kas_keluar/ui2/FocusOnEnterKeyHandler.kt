/*
 * Key handler that moves focus to focusKet when isEnterFisik accepts a key-down event.
 */
package snr.keikopos.feature.transaksi.kas_keluar.ui2

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import snr.keikopos.global.isEnterFisik

internal class FocusOnEnterKeyHandler(
    private val focusKet: FocusRequester,
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown counts, so one press moves focus once. True consumes the event, and false
        // lets other handlers see it.
        return if (event.type == KeyEventType.KeyDown && isEnterFisik(event)) {
            focusKet.requestFocus()
            true
        } else {
            false
        }
    }
}
