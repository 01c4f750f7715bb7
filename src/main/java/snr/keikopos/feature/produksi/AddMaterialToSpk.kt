/*
 * Records one material use against the SPK held in editMaterialItem. It stores the row first, then
 * asks prepareUnitForBahan for a unit and possibly a production code. If a code comes back, it may
 * be written onto the SPK. Only after that does it update the in-memory list, clear the
 * add-material form and return focus to the quantity field. The caller must set editMaterialItem
 * beforehand.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import java.util.UUID
import kotlin.time.Clock
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.laporan.SumberDataProduksi
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.util.DateTimeUtils

// ═══════════════════════════════════════════════════════════════════════════════
// Add material to SPK
// ═══════════════════════════════════════════════════════════════════════════════

internal suspend fun addMaterialToSpk(
    qty: Double,
    snackbarHostState: androidx.compose.material3.SnackbarHostState,
    focusQty: FocusRequester,
    addMatNoBatch: MutableState<String>,
    addMatHargaSerah: MutableState<String>,
    editMaterialItem: MutableState<ProductionOrderEntity?>,
    addMatKode: MutableState<String>,
    addMatVarianId: MutableState<String?>,
    addMatSelectedUnit: MutableState<BarangUnitEntity?>,
    materialItems: MutableState<List<ProductionMaterialUseEntity>>,
    sumberProduksi: SumberDataProduksi,
    kodeProduksi: MutableState<String>,
    spkRepo: ProductionOrderRepository,
    addMatQty: MutableState<String>,
    addMatVarianLabel: MutableState<String>,
    addMatNamaBarang: MutableState<String>,
    addMatSatuanBarang: MutableState<String>,
    toastLevel: MutableState<ToastLevel>
) {
    val nb = addMatNoBatch.value.ifBlank { null }
    // A comma decimal separator is accepted, so "12,5" becomes 12.5; empty or unparsable input
    // falls back to 0.0.
    val hs = addMatHargaSerah.value.replace(",", ".").toDoubleOrNull() ?: 0.0
    // Throws if no SPK is selected, before anything is stored.
    val spk = editMaterialItem.value!!
    val noSpkSnapshot = spk.noSpk
    val lokasiSnapshot = spk.lokasi
    // The sequence number is the item count before this append, so the first material gets 0 and
    // the third gets 2.
    val noUrut = materialItems.value.size
    val entity = ProductionMaterialUseEntity(
        id = UUID.randomUUID().toString(),
        noSpk = noSpkSnapshot,
        kodeBahan = addMatKode.value,
        qty = qty,
        lokasi = lokasiSnapshot,
        tanggal = DateTimeUtils.getCurrentDateTimeString().take(10),
        noUrut = noUrut,
        noBatch = nb,
        hargaSerah = hs,
        updatedAt = Clock.System.now().toEpochMilliseconds(),
        varianId = addMatVarianId.value,
        barangUnitId = addMatSelectedUnit.value?.id
    )
    // Stored before the unit is prepared and before the list changes; if this upsert throws, the
    // form and list stay as they were.
    DatabaseHelper.getDatabase().productionMaterialUseDao().upsert(entity)

    val isTitip = editMaterialItem.value?.tipeProduksi == "TITIP"
    // Vendor name lookup failures are ignored; the unit is prepared without a name.
    val rekananNamaTitip = editMaterialItem.value?.rekananId?.let { rid ->
        try { sumberProduksi.namaRekananPerId()[rid] } catch (_: Exception) { null }
    }
    val kpGenerated = prepareUnitForBahan(
        kodeBarang = addMatKode.value,
        qtyRencana = qty,
        kodeLokasi = entity.lokasi,
        barangUnitId = addMatSelectedUnit.value?.id,
        varianBarangId = addMatVarianId.value,
        noBatch = nb,
        isTitip = isTitip,
        namaVendorTitip = rekananNamaTitip
    )

    // The production code is set only once: it stays as is unless the current value is blank and
    // the generated one is non-blank.
    if (kodeProduksi.value.isBlank() && !kpGenerated.isNullOrBlank()) {
        kodeProduksi.value = kpGenerated
        editMaterialItem.value?.let { spkToUpdate ->
            spkRepo.save(spkToUpdate.copy(kodeProduksi = kpGenerated))
        }
    }

    // The list is appended only after persistence, so it holds only rows that were stored.
    materialItems.value = materialItems.value + entity
    addMatKode.value = ""; addMatQty.value = ""; addMatNoBatch.value = ""
    addMatVarianId.value = null
    addMatVarianLabel.value = ""
    addMatSelectedUnit.value = null
    addMatNamaBarang.value = ""
    addMatSatuanBarang.value = ""
    addMatHargaSerah.value = ""
    toastLevel.value = ToastLevel.Success
    snackbarHostState.showSnackbar("Bahan ditambahkan")
    // showSnackbar suspends until the snackbar is dismissed, and the frame wait then delays the
    // focus request until a later frame.
    withFrameNanos { }
    focusQty.requestFocus()
}
