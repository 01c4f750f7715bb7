/*
 * Starts editing the serah price of one material use by recording its id and prefilling the text
 * field.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionMaterialUseEntity

internal class SerahEditAction(
    private val m: ProductionMaterialUseEntity,
    private val editingSerahId: MutableState<String?>,
    private val editingSerahValue: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        editingSerahId.value = m.id
        // A price of zero or less gives an empty field; otherwise the fraction is dropped, so
        // 12500.75 becomes "12500".
        editingSerahValue.value = if (m.hargaSerah > 0.0) m.hargaSerah.toLong().toString() else ""
    }
}
