/*
 * Opens the retur dialog for one production order: the order goes into returItem first, then the
 * dialog flag is raised.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity

internal class ReturDialogAction(
    private val item: ProductionOrderEntity,
    private val returItem: MutableState<ProductionOrderEntity?>,
    private val showReturDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        returItem.value = item
        showReturDialog.value = true
    }
}
