/*
 * Key handler for the plan sheet that opens the product search by setting the shared flag to true
 * when F5 is pressed.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** Sheet "Plan Produk": F5 = cari produk (dari gudang). */
internal class CariProdukF5Key(
    private val showCariProdukPlanDelegate: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(ev: KeyEvent): Boolean {
        // Only key-down counts, so the matching key-up is ignored, and returning false for every
        // other event leaves it to other handlers.
        return if (ev.type == KeyEventType.KeyDown && ev.key == Key.F5) {
            showCariProdukPlanDelegate.value = true
            true
        } else false
    }
}
