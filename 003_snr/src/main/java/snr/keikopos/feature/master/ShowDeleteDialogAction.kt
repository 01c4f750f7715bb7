package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.CustomerTypeEntity

/**
 * Stores the entity that CustomerTypeDeleteConfirm later deletes; nothing happens until invoked.
 */
fun ShowDeleteDialogAction(
    type: CustomerTypeEntity,
    showDeleteDialog: MutableState<CustomerTypeEntity?>,
): () -> Unit = { showDeleteDialog.value = type }
