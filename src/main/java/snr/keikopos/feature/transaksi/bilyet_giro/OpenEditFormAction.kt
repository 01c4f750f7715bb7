/*
 * A callback that puts the shared form state into edit mode for one BG/Cek entry and then shows
 * the form dialog.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BilyetGiroEntity

internal class OpenEditFormAction(
    private val item: BilyetGiroEntity,
    private val isEditState: MutableState<Boolean>,
    private val editItemState: MutableState<BilyetGiroEntity?>,
    private val showFormDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Buka dialog form ubah data BG/Cek.
        isEditState.value = true
        editItemState.value = item
        // Shown last, once the edit flag and the target item are already set.
        showFormDialogState.value = true
    }
}
