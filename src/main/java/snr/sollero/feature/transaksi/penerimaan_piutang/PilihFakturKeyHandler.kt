/*
 * Opens the invoice picker from the keyboard. On an Enter or numpad Enter key-down it sets the
 * picker's shown flag, but only if the shared state holds a selected customer.
 */
package snr.sollero.feature.transaksi.penerimaan_piutang

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class PilihFakturKeyHandler(
    private val state: PenerimaanPiutangState,
    private val showPilihFaktur: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up events and other keys return false, so they still reach other handlers.
        return if (event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.NumPadEnter)) {
            // The invoice picker only opens once a customer is chosen; Enter is consumed either way
            if (state.selectedCustomer != null) {
                showPilihFaktur.value = true
            }
            true
        } else false
    }
}
