/*
 * Wraps one expedisi as a no-argument callback that writes three shared Compose states to open the
 * form for editing.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ExpedisiEntity

/** Membuka form dalam mode edit untuk item. */
internal class BukaFormEdit(
    private val item: ExpedisiEntity,
    private val isEdit: MutableState<Boolean>,
    private val editItem: MutableState<ExpedisiEntity?>,
    private val showFormDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isEdit.value = true
        editItem.value = item
        // Opening the dialog is the last of the three writes, after the edit flag and item are
        // set.
        showFormDialog.value = true
    }
}
