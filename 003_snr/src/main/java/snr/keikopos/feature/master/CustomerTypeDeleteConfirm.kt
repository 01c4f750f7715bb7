package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.CustomerTypeEntity

/**
 * Reads the dialog's entity when the coroutine runs; if it is null, nothing is deleted.
 */
fun CoroutineScope.CustomerTypeDeleteConfirm(
    showDeleteDialog: MutableState<CustomerTypeEntity?>,
    hapusTipe: suspend (CustomerTypeEntity) -> Unit
) = launch {
    showDeleteDialog.value?.let { hapusTipe(it) }
}
