/*
 * Cancels the order held in cancelItem. It saves a copy with status CANCELLED, releases its
 * materials, closes the dialog, clears the selection, reloads the data and shows a success
 * snackbar. Any exception in these steps instead sets the Danger level and shows the exception
 * message.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.db.dao.ProductionUnitSync
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.ProductionOrderRepository

internal suspend fun cancelSpk(
    spkRepo: ProductionOrderRepository,
    loadData: suspend () -> Unit,
    snackbarHostState: SnackbarHostState,
    labels: ProductionLabels,
    cancelItem: MutableState<ProductionOrderEntity?>,
    showCancelDialog: MutableState<Boolean>,
    toastLevel: MutableState<ToastLevel>
) {
    try {
        // With nothing selected this throws, and the catch reports it as an error. If a later step
        // throws, the CANCELLED status is already saved.
        val spk = cancelItem.value!!
        val noSpk = spk.noSpk
        spkRepo.save(spk.copy(status = "CANCELLED"))
        ProductionUnitSync.releaseMaterialsOfSpk(noSpk)
        showCancelDialog.value = false
        cancelItem.value = null
        loadData()
        toastLevel.value = ToastLevel.Success
        snackbarHostState.showSnackbar("${labels.spk} ${"dibatalkan"}")
    } catch (e: Exception) {
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Error: ${e.message}")
    }
}
