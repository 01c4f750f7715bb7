/*
 * Saves a new point value for one customer, stamping the current time and a row version derived
 * from the old one, then reports it, triggers a master sync and reloads data; isSimpanPoint stays
 * true until finally clears it.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.CustomerModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.CustomerRepository
import snr.keikopos.shared.repository.versiSimpanOperator
import snr.keikopos.util.DateTimeUtils

suspend fun simpanPointCustomer(
    customerRepo: CustomerRepository,
    target: CustomerModel,
    nilaiBaru: Double,
    snackbarHostState: SnackbarHostState,
    loadData: suspend () -> Unit,
    isSimpanPoint: MutableState<Boolean>,
    toastLevel: MutableState<ToastLevel>,
    isEdit: MutableState<Boolean>,
    customerItem: MutableState<CustomerModel>
) {
    isSimpanPoint.value = true
    try {
        val now = DateTimeUtils.getCurrentDateTimeString()
        // copy keeps all other fields of target unchanged.
        val customerUpdate = target.copy(
            point = nilaiBaru,
            modified = now,
            rowVersion = versiSimpanOperator(target.rowVersion)
        )
        customerRepo.saveCustomer(customerUpdate)

        toastLevel.value = ToastLevel.Success
        // Falls back to the code when the name is blank.
        val namaCust = target.nama.ifBlank { target.kode }
        // showSnackbar suspends until the snackbar is dismissed, so the sync and refresh below
        // wait for it.
        snackbarHostState.showSnackbar("Point $namaCust diubah menjadi ${nilaiBaru.formatThousandSeparator()}")
        BackgroundSyncManager.triggerMasterSync()
        // Refresh the customer being edited so the form shows the saved point
        if (isEdit.value && customerItem.value.id == target.id) {
            // If no customer with this id is found, the form keeps its current value.
            val latest = customerRepo.getCustomerList().find { it.id == target.id }
            if (latest != null) customerItem.value = latest
        }
        loadData()
    } catch (e: Exception) {
        // Exceptions from any step above, including loadData, are reported here.
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Error ubah point: ${e.message}")
    } finally {
        isSimpanPoint.value = false
    }
}
