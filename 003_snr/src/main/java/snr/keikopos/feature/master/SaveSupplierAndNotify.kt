package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.data.SessionManager
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.SupplierModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.SupplierRepository
import snr.keikopos.util.DateTimeUtils

// Simpan supplier + notify snackbar + reset form, lalu tutup form bila tampil di sheet.
internal suspend fun saveSupplierAndNotify(
    idPemegang: String,
    sessionManager: SessionManager,
    supplierRepo: SupplierRepository,
    snackbarHostState: SnackbarHostState,
    onResult: ((SupplierModel) -> Unit)?,
    loadData: suspend () -> Unit,
    formDiSheet: Boolean,
    isProcessing: MutableState<Boolean>,
    supplierItem: MutableState<SupplierModel>,
    isEdit: MutableState<Boolean>,
    toastLevel: MutableState<ToastLevel>,
    idSupplierForm: MutableState<String?>,
    showFormSupplier: MutableState<Boolean>
) {
    try {
        isProcessing.value = true
        val now = DateTimeUtils.getCurrentDateTimeString()
        // The ID is replaced by idPemegang. created is kept when editing and set to now for a new
        // row. userId falls back to the existing value when the session has none.
        val baseResult = supplierItem.value.copy(
            id = idPemegang, // ID BARU = ID PEMEGANG
            created = if (isEdit.value) supplierItem.value.created else now,
            updated = now,
            userId = sessionManager.getUserId() ?: supplierItem.value.userId

        )

        supplierRepo.saveSupplierAdopsiId(baseResult, idPemegang)

        toastLevel.value = ToastLevel.Success

        // showSnackbar suspends until the snackbar is dismissed or times out, so the callback and
        // form reset below wait for it.
        snackbarHostState.showSnackbar("Data digabung ke baris yang sudah ada")

        // onResult receives the saved copy before the form state is cleared.
        onResult?.invoke(baseResult)
        isEdit.value = false
        idSupplierForm.value = null
        supplierItem.value = SupplierModel("", "", "")
        loadData()
        if(formDiSheet)showFormSupplier.value = false
        BackgroundSyncManager.triggerMasterSync()
    } catch (e: Exception) {
        // If the save fails, the form keeps its values so the user can retry.
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Gagal: ${e.message}")
    } finally {
        // Runs on success and failure, so the processing flag never stays set.
        isProcessing.value = false
    }
}
