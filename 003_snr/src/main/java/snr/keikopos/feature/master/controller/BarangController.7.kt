package snr.keikopos.feature.master.controller

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.data.StokAwalStatus
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.HargaTipeForm
import snr.keikopos.db.dao.siapkanUpsertBerkunci
import snr.keikopos.db.dao.simpanHargaBarangDariForm
import snr.keikopos.db.entities.BarangFarmasiEntity
import snr.keikopos.db.entities.BarangRestoranEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.feature.master.encodeImageToJpegBlob
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.services.TenantLimitService
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.KodeSudahDipakaiException
import snr.keikopos.util.DateTimeUtils
import java.util.UUID

/**
 * Saves the item being edited together with its image, customer-type prices, opening stock, batch
 * and pharmacy data. It keeps form state between saves.
 */
class BarangController(
    private val sessionManager: SessionManager,
    private val barangRepo: BarangRepository,
    private val scope: CoroutineScope,
    private val currentTipeUsaha: String?
) {

    // ========== SAVE BARANG ==========
    suspend fun saveBarang(
        onPesan: suspend (String, ToastLevel) -> Unit,
        onResult: ((v_BarangModel) -> Unit)?
    ): Boolean {
        // Only the session check, the item limit and saving the item itself can make this return
        // false. Every later step has its own try, so a failure there is only logged and the save
        // still reports success.
        try {
            val currentUserId = sessionManager.getUserId()
            if (currentUserId.isNullOrEmpty()) {
                onPesan("Sesi tidak valid", ToastLevel.Warning)
                return false
            }

            // Tenant limits
            var boleh = true
            // The limit applies only to new items. It is tested with currentItems + 1 because the
            // item being added is not counted yet. If the check itself throws, the error is logged
            // and the save goes ahead.
            if (!isEdit) {
                try {
                    val limits = TenantLimitService.getLimitsFromSession()
                    val currentItems = barangRepo.getBarangCount()
                    if (!TenantLimitService.isWithinItemsLimit(currentItems + 1, limits)) {
                        upgradeMessage = "Batas jumlah barang tercapai untuk paket Anda. " +
                            TenantLimitService.describeLimits(limits)
                        showUpgradeDialog = true
                        boleh = false
                        onPesan(upgradeMessage, ToastLevel.Warning)
                        return false
                    }
                } catch (e: Exception) {
                    println("Tenant limit check failed: ${e.message}")
                }
            }
            if (!boleh) return false

            val now = DateTimeUtils.getCurrentDateTimeString()

            // A new item gets a fresh UUID. An edit keeps the code it was loaded with, falling
            // back to the form code only when that is blank.
            val finalBarang = barang.copy(
                id = if (isEdit) barang.id else UUID.randomUUID().toString(),
                kode = if (isEdit) kodeAwal.ifBlank { barang.kode } else barang.kode,
                createdAt = now,
                updatedAt = now,
                updatedBy = currentUserId
            )

            // Simpan barang
            barangRepo.saveBarang(finalBarang)

            // Save gambar ke barang_restoran
            if (currentTipeUsaha == "F&B" && !finalBarang.gambarPath.isNullOrBlank()) {
                try {
                    val barangRestoranDao = DatabaseHelper.getDatabase().barangRestoranDao()
                    val existing = barangRestoranDao.selectByKodeBarang(finalBarang.kode)
                    
                    // The image is encoded before the branch, so both the update and the insert
                    // store the same blob. Any error here skips only the image.
                    val blobData = encodeImageToJpegBlob(finalBarang.gambarPath!!, 600, 400)
                    if (existing != null) {
                        // maxOf keeps rowVersion from going backwards when the stored value is
                        // ahead of the clock. isDeleted = 0 brings back a row that was
                        // soft-deleted.
                        val updated = existing.copy(
                            rowVersion = maxOf(existing.rowVersion, System.currentTimeMillis()),
                            gambarBlob = blobData,
                            isDeleted = 0,
                            syncStatus = 0
                        )
                        barangRestoranDao.upsert(updated)
                    } else {
                        val entity = BarangRestoranEntity(
                            id = UUID.randomUUID().toString(),
                            kodeBarang = finalBarang.kode,
                            gambarBlob = blobData
                        )
                        barangRestoranDao.upsert(entity)
                    }
                } catch (e: Exception) {
                    println("Error saving gambar: ${e.message}")
                }
            }

            // Save additional prices per customer type
            try {
                val db = DatabaseHelper.getDatabase()
                val ctDao = db.customerTypeDao()
                val allTypes = ctDao.selectAllActive()
                // A price whose type name matches no active customer type is dropped without
                // notice.
                val harga = additionalPrices.mapNotNull { (tipeNama, hargaTipe) ->
                    allTypes.find { it.nama == tipeNama }?.let { HargaTipeForm(it.id, it.nama, hargaTipe) }
                }
                db.barangHargaCustomerDao().simpanHargaBarangDariForm(
                    finalBarang.kode, harga, System.currentTimeMillis()
                )
            } catch (e: Exception) {
                println("Error saving customer prices: ${e.message}")
            }

            // Save stok awal — hanya kalau diubah
            if (stokAwalDiubah && StokAwalStatus.bisaDiubah(sessionManager.getStokAwalStatus())) {
                try {
                    barangRepo.updateStockAwal(finalBarang.kode, lokasi, stokAwal)
                } catch (e: Exception) {
                    println("Error setting stokAwal: ${e.message}")
                }
            }

            // Save ke BatchStock (apotek)
            if (currentTipeUsaha == "APOTEK" && batchNoBatch.isNotBlank() && batchStok > 0) {
                try {
                    val db = DatabaseHelper.getDatabase()
                    val batchStockDao = db.batchStockDao()
                    val nowTime = System.currentTimeMillis()
                    val batchId = UUID.randomUUID().toString()
                    // Turns day/month/year into year-month-day, padding day and month to two
                    // digits. For example, parts 5, 3, YYYY become YYYY-03-05. Other shapes are
                    // stored as typed, and a blank date becomes null.
                    val tglExpFormatted = try {
                        if (batchTglExpired.isNotBlank()) {
                            val parts = batchTglExpired.split("/")
                            if (parts.size == 3) "${parts[2]}-${parts[1].padStart(2, '0')}-${parts[0].padStart(2, '0')}"
                            else batchTglExpired
                        } else null
                    } catch (_: Exception) { null }

                    val entity = BatchStockEntity(
                        batchId,
                        finalBarang.kode,
                        batchNoBatch.trim(),
                        lokasi,
                        tglExpFormatted,
                        batchStok,
                        0,
                        barang.hpp ?: 0.0,
                        nowTime,
                        0
                    )
                    // Siapkan batch berkunci (kodeBarang, noBatch, lokasi); null kalau kuncinya
                    // dipakai baris aktif lain
                    val batchFinal = DatabaseHelper.getDatabase().siapkanUpsertBerkunci(
                        "BatchStock",
                        listOf(
                            "kodeBarang" to finalBarang.kode,
                            "noBatch" to batchNoBatch.trim(),
                            "lokasi" to lokasi
                        ),
                        entity,
                        { it.id },
                        { baru, baris -> baru.copy(id = baris.id) },
                        true
                    )
                    // A null means the key is held by another active row, so this batch is not
                    // written.
                    if (batchFinal == null) {
                        // Kuncinya masih dipakai baris aktif lain → lewati
                        println("[BarangController] BatchStock ${batchNoBatch} dilewati: kuncinya dipakai baris aktif lain")
                    } else {
                        batchStockDao.upsert(batchFinal)
                        println("[BarangController] BatchStock saved: ${batchNoBatch}, stok=$batchStok, lokasi=$lokasi")
                    }
                } catch (e: Exception) {
                    println("Error saving batchStock: ${e.message}")
                }
            }

            // Save farmasi data (apotek only); semua field kosong → data farmasi dihapus
            if (currentTipeUsaha == "APOTEK") {
                try {
                    val db = DatabaseHelper.getDatabase()
                    val farmasiDao = db.barangFarmasiDao()
                    // Blank text fields count as empty. If every field is empty, the pharmacy row
                    // is deleted instead of saved.
                    val allEmpty = farmasiKategori == null && farmasiBentuk == null &&
                            farmasiIndikasi.ifBlank { null }.let { it == null } &&
                            farmasiKomposisi.ifBlank { null }.let { it == null } &&
                            farmasiDosis.ifBlank { null }.let { it == null } &&
                            farmasiAturanPakai.ifBlank { null }.let { it == null } &&
                            farmasiNoRegBpom.ifBlank { null }.let { it == null } &&
                            farmasiHet.isBlank() && farmasiKemasan == null
                    if (!allEmpty) {
                        // Commas are removed before parsing, so "12,500" becomes 12500.0. Text
                        // that does not parse gives null.
                        val hetValue = farmasiHet.replace(",", "").toDoubleOrNull()
                        // The id is derived from the item code, so each item has at most one
                        // pharmacy row and the upsert replaces it.
                        farmasiDao.upsert(
                            BarangFarmasiEntity(
                                "BF-${finalBarang.kode}",
                                finalBarang.kode,
                                farmasiKategori,
                                farmasiBentuk,
                                farmasiIndikasi.ifBlank { null },
                                farmasiKomposisi.ifBlank { null },
                                farmasiDosis.ifBlank { null },
                                farmasiAturanPakai.ifBlank { null },
                                farmasiNoRegBpom.ifBlank { null },
                                hetValue,
                                farmasiKemasan,
                                System.currentTimeMillis(),
                                0,
                                0,
                                null,
                                null
                            )
                        )
                    } else {
                        farmasiDao.deleteByBarang(finalBarang.kode)
                    }
                    // Reloaded after every save. A failed reload leaves the map empty.
                    farmasiMap = try {
                        db.barangFarmasiDao().selectAll().associateBy { it.kodeBarang }
                    } catch (e: Exception) {
                        emptyMap()
                    }
                    println("[BarangController] BarangFarmasi saved for ${finalBarang.kode}")
                } catch (e: Exception) {
                    println("Error saving farmasi: ${e.message}")
                }
            }

            onPesan("Data berhasil disimpan", ToastLevel.Success)

            // Update state & lanjut load di background (tidak blokir callback)
            isEdit = true
            barang = finalBarang
            // Runs after this function returns. onResult is called only if the item view row is
            // found.
            scope.launch {
                val hasil = barangRepo.getVBarangByKode(finalBarang.kode)
                if (hasil != null) onResult?.invoke(hasil)
            }
            return true
        } catch (e: KodeSudahDipakaiException) {
            // Kode sudah dipakai: barang tak tersimpan, tampilkan dialog bentrok
            kodeBentrok = e
            onPesan(e.message ?: "Kode sudah dipakai", ToastLevel.Warning)
            return false
        } catch (e: Exception) {
            onPesan("Error Save: ${e.message}", ToastLevel.Danger)
            return false
        }
    }

}
