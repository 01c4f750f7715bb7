/*
 * Saves the transaction through the view model when Enter or numpad Enter goes down, and consumes
 * that event.
 */
package snr.sollero.feature.transaksi.penerimaan_piutang

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import snr.keikopos.feature.transaksi.penerimaan_piutang.PenerimaanPiutangViewModel

class SaveKeyHandler(
    private val viewModel: PenerimaanPiutangViewModel
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        return if (event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.NumPadEnter)) {
            // Each key-down calls save. Key-up returns false, so a single press makes one save
            // call.
            viewModel.saveTransaction()
            true
        } else false
    }
}
