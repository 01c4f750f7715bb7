/*
 * Builds the handler that adds a material line and stores it in a state holder rather than running
 * it. When invoked, the handler reads the typed quantity and item code and may open a unit-picker
 * sheet. Otherwise it passes every form field, the material list and the repository to
 * addMaterialToSpk in a new coroutine on the given scope. The closure holds the state objects, not
 * their values, so each call sees the form as it is at that moment.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.laporan.SumberDataProduksi
import snr.keikopos.shared.repository.ProductionOrderRepository

fun spkTambahMaterial(
    scope: CoroutineScope,
    addMatQty: MutableState<String>,
    addMatKode: MutableState<String>,
    addMatUnitList: MutableState<List<BarangUnitEntity>>,
    addMatSelectedUnit: MutableState<BarangUnitEntity?>,
    showMatUnitSheet: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    focusQty: FocusRequester,
    addMatNoBatch: MutableState<String>,
    addMatHargaSerah: MutableState<String>,
    editMaterialItem: MutableState<ProductionOrderEntity?>,
    addMatVarianId: MutableState<String?>,
    materialItems: MutableState<List<ProductionMaterialUseEntity>>,
    sumberProduksi: SumberDataProduksi,
    kodeProduksi: MutableState<String>,
    spkRepo: ProductionOrderRepository,
    addMatVarianLabel: MutableState<String>,
    addMatNamaBarang: MutableState<String>,
    addMatSatuanBarang: MutableState<String>,
    toastLevel: MutableState<ToastLevel>,
    addMatTambahBlock: MutableState<() -> Unit>,
) {
addMatTambahBlock.value = {
    val qty = addMatQty.value.toDoubleOrNull()
    if (qty != null && addMatKode.value.isNotBlank()) {
        // A unit has to be chosen first when the item has several units
        if (addMatUnitList.value.isNotEmpty() && addMatSelectedUnit.value == null) {
            // Opening the sheet ends this call, so the add has to be triggered again after a unit
            // is picked.
            showMatUnitSheet.value = true
        } else {
            // Launching on the supplied scope lets the handler return at once. If that scope is
            // cancelled, the pending add is cancelled with it.
            scope.launch {
                addMaterialToSpk(
                    qty = qty,
                    snackbarHostState = snackbarHostState,
                    focusQty = focusQty,
                    addMatNoBatch = addMatNoBatch,
                    addMatHargaSerah = addMatHargaSerah,
                    editMaterialItem = editMaterialItem,
                    addMatKode = addMatKode,
                    addMatVarianId = addMatVarianId,
                    addMatSelectedUnit = addMatSelectedUnit,
                    materialItems = materialItems,
                    sumberProduksi = sumberProduksi,
                    kodeProduksi = kodeProduksi,
                    spkRepo = spkRepo,
                    addMatQty = addMatQty,
                    addMatVarianLabel = addMatVarianLabel,
                    addMatNamaBarang = addMatNamaBarang,
                    addMatSatuanBarang = addMatSatuanBarang,
                    toastLevel = toastLevel,
                )
            }
        }
    }
}
}
