/*
 * Turns key presses into actions as a Compose key-event callback. F5 raises the flag that shows
 * the customer search, and Enter or numpad Enter moves focus to the faktur field. Returning true
 * consumes the event so it stops there.
 */
package snr.sollero.feature.transaksi.penerimaan_piutang

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class FakturKeyHandler(
    private val focusRequesterFaktur: FocusRequester,
    private val showCariCustomer: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down counts. Key-up returns false, so each press acts once and the release
        // passes through.
        if (event.type != KeyEventType.KeyDown) return false
        
        return when (event.key) {
            // F5 opens the customer search
            Key.F5 -> {
                showCariCustomer.value = true
                true
            }
            Key.Enter, Key.NumPadEnter -> {
                focusRequesterFaktur.requestFocus()
                true
            }
            else -> false
        }
    }
}
