package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.CustomerTypeEntity

private suspend fun simpanTipe(
    db: KeikoDatabase,
    snackbarHostState: SnackbarHostState,
    formNama: MutableState<String>,
    editItem: MutableState<CustomerTypeEntity?>,
    formSortOrder: MutableState<String>,
    showForm: MutableState<Boolean>,
    scope: CoroutineScope,
    types: MutableState<List<CustomerTypeEntity>>,
) {
    // A blank name saves nothing and leaves the form open with no message.
    if (formNama.value.isBlank()) return

    val dao = db.customerTypeDao()

    val entity = CustomerTypeEntity(
        id          = editItem.value?.id ?: UUID.randomUUID().toString(),
        nama        = formNama.value.trim(),
        isDefault   = editItem.value?.isDefault ?: 0,
        sortOrder   = formSortOrder.value.toIntOrNull() ?: 0,
        isActive    = editItem.value?.isActive ?: 1,
        createdAt   = System.currentTimeMillis(),
        dirty       = 0,
        deletedAt   = 0,
    )

    dao.upsert(entity)

    showForm.value = false
    editItem.value = null

    loadData(scope, db, types)
    snackbarHostState.showSnackbar("Tipe berhasil disimpan")
}
