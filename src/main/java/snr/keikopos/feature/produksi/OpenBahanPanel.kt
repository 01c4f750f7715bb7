/*
 * Prepares the material panel for one production order: it loads the order's material-use rows
 * from the given data source into shared UI state, marks the order as being edited, clears every
 * add-material form field and toggles the material panel while closing the overhead panel. All
 * state lives in caller-owned MutableState holders, so the caller's UI recomposes from these
 * writes. Any exception is printed and swallowed.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.shared.laporan.SumberDataProduksi

// Muat bahan SPK lalu reset form tambah bahan dan buka/tutup panel bahan
internal suspend fun openBahanPanel(
    spk: ProductionOrderEntity,
    sumberProduksi: SumberDataProduksi,
    materialItems: MutableState<List<ProductionMaterialUseEntity>>,
    editMaterialItem: MutableState<ProductionOrderEntity?>,
    addMatKode: MutableState<String>,
    addMatQty: MutableState<String>,
    addMatNoBatch: MutableState<String>,
    addMatVarianId: MutableState<String?>,
    addMatVarianLabel: MutableState<String>,
    addMatSelectedUnit: MutableState<BarangUnitEntity?>,
    addMatHasBatchStock: MutableState<Boolean>,
    addMatNamaBarang: MutableState<String>,
    addMatSatuanBarang: MutableState<String>,
    addMatUnitList: MutableState<List<BarangUnitEntity>>,
    addMatUnitTotal: MutableState<Int>,
    addMatUnitNonTersedia: MutableState<List<BarangUnitEntity>>,
    addMatHargaSerah: MutableState<String>,
    showAddBahan: MutableState<Boolean>,
    showAddOverhead: MutableState<Boolean>
) {
    // Loading runs first, so if bahanSpk throws, none of the resets below happen and the panel
    // keeps its earlier state.
    try {
        materialItems.value         = bahanSpk(sumberProduksi, spk.noSpk)
        editMaterialItem.value      = spk
        addMatKode.value       = ""
        addMatQty.value        = ""
        addMatNoBatch.value    = ""
        addMatVarianId.value    = null
        addMatVarianLabel.value    = ""
        addMatSelectedUnit.value = null
        addMatHasBatchStock.value  = false
        addMatNamaBarang.value     = ""
        addMatSatuanBarang.value  = ""
        addMatUnitList.value        = emptyList()
        addMatUnitTotal.value        = 0
        addMatUnitNonTersedia.value    = emptyList()
        addMatHargaSerah.value    = ""
        // This toggles, so opening the panel again for the same order closes it, and the overhead
        // panel is set closed so only one form shows.
        showAddBahan.value      = !showAddBahan.value
        showAddOverhead.value     = false
    } catch (e: Exception) { println("[SPK] buka panel bahan: ${e.message}") }
}
