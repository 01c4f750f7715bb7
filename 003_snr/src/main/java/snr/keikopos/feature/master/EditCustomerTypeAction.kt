package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.CustomerTypeEntity

/**
 * Builds a callback, so no state changes until it is invoked. Sort order becomes form text, e.g. 3
 * becomes "3".
 */
fun EditCustomerTypeAction(
    type: CustomerTypeEntity,
    editItem: MutableState<CustomerTypeEntity?>,
    formNama: MutableState<String>,
    formSortOrder: MutableState<String>,
    showForm: MutableState<Boolean>,
): () -> Unit = {
    editItem.value = type
    formNama.value = type.nama
    formSortOrder.value = type.sortOrder.toString()
    showForm.value = true
}
