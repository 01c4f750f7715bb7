/*
 * Click handler that puts the form dialog into edit mode for one giro entity by writing three
 * shared Compose states.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BilyetGiroEntity

internal class EditBilyetGiroClick(
    private val item: BilyetGiroEntity,
    private val isEditState: MutableState<Boolean>,
    private val editItemState: MutableState<BilyetGiroEntity?>,
    private val showFormDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isEditState.value = true
        // The captured entity reference is stored as the item the dialog edits.
        editItemState.value = item
        showFormDialogState.value = true
    }
}
