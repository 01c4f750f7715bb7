package snr.keikopos.feature.master.controller

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.data.StokAwalStatus
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.BarangRepository

// This file shows one part of the BarangController class: the delete action and
// the small wrappers the UI calls. The other parts of the class hold the
// remaining members. Members used here and declared elsewhere:
//
// var farmasiMap: Map<String, BarangFarmasiEntity>
// var tampilTerhapus: Boolean
// val barang: BarangModel
// var stokAwal: Double
// var stokAwalDiubah: Boolean
// fun isEdit(): Boolean
// suspend fun loadMasters()
// suspend fun loadBarangList()
// fun selectBarang(item: v_BarangModel)
// fun resetBarang()
// suspend fun generateKodeOtomatis(onPesan: suspend (String, ToastLevel) -> Unit)
// suspend fun saveBarang(onPesan: suspend (String, ToastLevel) -> Unit, onResult: ((v_BarangModel) -> Unit)? = null)
class BarangController(
    private val barangRepo: BarangRepository,
    private val scope: CoroutineScope,
    private val currentTipeUsaha: String? // business type, e.g. "APOTEK"
) {
    private val sessionManager = SessionManager()

    suspend fun deleteBarang(onPesan: suspend (String, ToastLevel) -> Unit): Boolean {
        // Only an item opened for editing can be deleted; otherwise this returns false and shows
        // no message.
        if (!isEdit()) return false
        try {
            barangRepo.deleteBarang(barang.id)

            // Pharmacy businesses also keep farmasi data per item
            if (currentTipeUsaha == "APOTEK") {
                // A farmasi failure is only printed: the item is already deleted, so the delete
                // still reports success.
                try {
                    val dao = DatabaseHelper.database.barangFarmasiDao()
                    dao.deleteByBarang(barang.kode)
                    // Reassigns a copy without this kode instead of changing the existing map.
                    farmasiMap = farmasiMap.toMutableMap().apply { remove(barang.kode) }
                } catch (e: Exception) {
                    println("Error deleting farmasi: ${e.message}")
                }
            }
            onPesan("Data berhasil dihapus", ToastLevel.Success)
            // barang.id and barang.kode are read above, before the form is reset.
            resetBarang()
            // Sync and reload run without being awaited, so true is returned first. A sync failure
            // does not stop the list reload.
            scope.launch {
                try {
                    BackgroundSyncManager.triggerMasterSync()
                } catch (e: Exception) {
                    println("Background sync trigger failed: ${e.message}")
                }
                loadBarangList()
            }
            return true
        } catch (e: Exception) {
            onPesan("Error Delete: ${e.message}", ToastLevel.Danger)
            return false
        }
    }

    suspend fun muatDataMaster() {
        loadMasters()
    }

    suspend fun muatDaftarBarang() {
        loadBarangList()
    }

    /**
     * Read again from the session on every access.
     */
    val stokAwalTerkunci: Boolean
        get() = !StokAwalStatus.bisaDiubah(sessionManager.getStokAwalStatus())

    fun ubahStokAwal(nilai: Double) {
        // While locked, the value is dropped and stokAwalDiubah stays as it was.
        if (!stokAwalTerkunci) {
            stokAwal = nilai
            stokAwalDiubah = true
        }
    }

    fun pilihBarang(item: v_BarangModel) = selectBarang(item)

    fun resetForm() = resetBarang()

    fun toggleTampilTerhapus(aktif: Boolean) {
        tampilTerhapus = aktif
        scope.launch { loadBarangList() }
    }

    fun generateAutoKode(onPesan: (suspend (String, ToastLevel) -> Unit)? = null) {
        scope.launch { generateKodeOtomatis(onPesan ?: { _, _ -> }) }
    }

    fun simpanBarang(
        onPesan: (suspend (String, ToastLevel) -> Unit)? = null,
        onResult: ((v_BarangModel) -> Unit)? = null
    ) {
        scope.launch { saveBarang(onPesan ?: { _, _ -> }, onResult = onResult) }
    }

    fun hapusBarang(onPesan: (suspend (String, ToastLevel) -> Unit)? = null) {
        // Runs without waiting, so the Boolean result is discarded. A null onPesan becomes a
        // no-op.
        scope.launch { deleteBarang(onPesan ?: { _, _ -> }) }
    }
}
