/*
 * Moves focus to the ket field when Enter or numpad Enter goes down, and consumes that event. Any
 * other key or event type returns false and passes on.
 */
package snr.sollero.feature.transaksi.penerimaan_piutang

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class KetEnterKeyHandler(
    private val focusRequesterKet: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        return if (event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.NumPadEnter)) {
            focusRequesterKet.requestFocus()
            true
        } else false
    }
}
