/*
 * Key handler that closes the plan sheet by clearing its shared flag when Esc is pressed.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** Sheet "Plan Produk": Esc menutup. */
internal class PlanProdukEscapeKey(
    private val showPlanProdukSheetDelegate: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(ev: KeyEvent): Boolean {
        // Only key-down is handled, and returning true marks the event as consumed so Esc does not
        // also reach other handlers.
        return if (ev.type == KeyEventType.KeyDown && ev.key == Key.Escape) {
            showPlanProdukSheetDelegate.value = false
            true
        } else false
    }
}
