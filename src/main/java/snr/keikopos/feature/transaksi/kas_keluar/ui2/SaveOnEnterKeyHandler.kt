/*
 * Key handler that calls onSave once for each key-down event that isEnterFisik accepts.
 */
package snr.keikopos.feature.transaksi.kas_keluar.ui2

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import snr.keikopos.global.isEnterFisik

internal class SaveOnEnterKeyHandler(
    private val onSave: () -> Unit,
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        // KeyUp and other keys return false so they reach other handlers. onSave runs before true
        // marks the event consumed.
        return if (event.type == KeyEventType.KeyDown && isEnterFisik(event)) {
            onSave()
            true
        } else {
            false
        }
    }
}
