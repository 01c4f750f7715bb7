package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import snr.keikopos.models.SupplierModel

/**
 * Row click handler. It captures one item at construction and applies it to the form.
 */
internal class SupplierItemSelectAction(
    private val terapkanSupplierKeForm: (SupplierModel) -> Unit,
    private val item: SupplierModel,
    private val formDiSheet: Boolean,
    private val isWideScreen: State<Boolean>,
    private val showListDialog: MutableState<Boolean>,
    private val showFormSupplier: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        terapkanSupplierKeForm(item)
        // On narrow screens the list dialog closes after a pick. Wide screens keep it open.
        if (!isWideScreen.value) showListDialog.value = false
        if (formDiSheet) showFormSupplier.value = true
    }
}
