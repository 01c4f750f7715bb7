/*
 * Filters and sorts location master records and drives a Compose-state form for creating, editing
 * and deleting them. LokasiController keeps the loaded list, its filtered view, the search and
 * sort settings and the form fields as observable state. loadLokasiList fetches locations and
 * stock rows, builds per-location stock maps, then rebuilds the visible list through
 * saringDanUrutLokasi. selectLokasi puts the form into edit mode, and resetForm clears it. Save
 * and delete each reset the form, reload the list and launch a master sync on the controller's
 * scope.
 */
package snr.keikopos.feature.master.controller

import snr.keikopos.models.LokasiModel
import snr.keikopos.util.cocokKata
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.master.kodeMasterBisaDicek
import snr.keikopos.feature.master.lokasiUntukKode
import snr.keikopos.global.ToastLevel
import snr.keikopos.services.TenantLimitService
import snr.keikopos.shared.laporan.SumberDataStok
import snr.keikopos.shared.repository.KodeSudahDipakaiException
import snr.keikopos.shared.repository.LokasiRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import java.util.UUID
import snr.keikopos.services.BackgroundSyncManager

/**
 * Menjalankan filter tombstone, pencarian multi-kata,
 * dan pengurutan berdasarkan kolom serta arah yang ditentukan.
 */
fun saringDanUrutLokasi(
    listLokasi: List<LokasiModel>,
    searchQuery: String,
    urutKey: String,
    urutNaik: Boolean,
    tampilTerhapus: Boolean = false
): List<LokasiModel> {
    // Tahap Tombstone (sembunyikan yang terhapus kecuali diminta)
    var result = if (!tampilTerhapus) listLokasi.filter { it.isDeleted == 0 } else listLokasi

    // Tahap Search (cocokKata pada kode dan nama)
    if (searchQuery.isNotBlank()) {
        // Search only looks at kode and nama. A null nama is matched as an empty string, so that
        // location can still be found by its kode.
        result = result.filter { lokasi ->
            val sourceStrings = arrayOf(lokasi.kode, lokasi.nama ?: "")
            cocokKata(sourceStrings, searchQuery)
        }
    }

    // Sorting
    result = when (urutKey) {
        "nama" -> result.sortedBy { it.nama?.lowercase() ?: "" }
        else -> result.sortedBy { it.kode.lowercase() } // default ke kode
    }

    // Terapkan Arah (Naik = asc, Turun = desc)
    if (!urutNaik) {
        // The list is reversed after a stable ascending sort, so ties also swap order when sorting
        // descending. For example, two locations both named "Gudang" appear in the opposite order.
        result = result.reversed()
    }

    return result
}

/**
 * Master Data Lokasi.
 */
class LokasiController(
    val repositorySwitcher: RepositorySwitcher,
    val sessionManager: SessionManager,
    val scope: CoroutineScope,
    initialKode: String? = null,
    initialNama: String? = null,
) {

    /**
     * Both repositories are read from the switcher once, when the controller is constructed.
     */
    val lokasiRepo: LokasiRepository = repositorySwitcher.lokasiRepository
    val sumberStok: SumberDataStok = repositorySwitcher.sumberDataStok

    var listLokasi by mutableStateOf(listOf<LokasiModel>())

    var filteredLokasi by mutableStateOf(listOf<LokasiModel>())

    var searchLokasiText by mutableStateOf("")

    var urutKey by mutableStateOf("kode")
    var urutNaik by mutableStateOf(true)
    var tampilTerhapus by mutableStateOf(false)

    var stockItemCountMap by mutableStateOf<Map<String, Int>>(emptyMap())
    var stockTotalQtyMap by mutableStateOf<Map<String, Double>>(emptyMap())

    /**
     * The lookup tries the location's kode first and falls back to its id, so stock grouped under
     * either key is found. A location with no stock rows gives 0.
     */
    fun totalItem(item: LokasiModel): Int = stockItemCountMap[item.kode] ?: stockItemCountMap[item.id] ?: 0
    fun totalStok(item: LokasiModel): Double = stockTotalQtyMap[item.kode] ?: stockTotalQtyMap[item.id] ?: 0.0

    /**
     * The form starts with an empty id, optionally prefilled with the kode and nama passed to the
     * constructor.
     */
    var lokasiItem by mutableStateOf(LokasiModel("", initialKode ?: "", initialNama ?: ""))

    var isEdit by mutableStateOf(false)

    var idLokasiForm by mutableStateOf<String?>(null)

    /** Kode saat form dibuka — dipakai sebagai kode saat menyimpan edit. */
    var kodeAwal by mutableStateOf("")

    /**
     * Holds the number of stock rows tied to the form's location. It is filled asynchronously by
     * selectLokasi and mintaKonfirmasiHapus.
     */
    var jumlahStokLokasi by mutableIntStateOf(0)
    var showDeleteConfirm by mutableStateOf(false)
    var showUpgradeDialog by mutableStateOf(false)
    var upgradeMessage by mutableStateOf<String?>(null)

    /** Bentrok kode terakhir saat simpan; null bila tidak ada. */
    var kodeBentrok by mutableStateOf<KodeSudahDipakaiException?>(null)

    /** Pesan toast terakhir beserta levelnya. */
    var toastMessage by mutableStateOf<String?>(null)

    var toastLevel by mutableStateOf(ToastLevel.Info)

    /** While the list loads. */
    var isLoading by mutableStateOf(false)

    suspend fun loadLokasiList() {
        // The loading flag is set only when the list is still empty, so later reloads keep the old
        // rows visible.
        isLoading = listLokasi.isEmpty()
        try {
            withContext(Dispatchers.Default) {
                val rawLokasi = lokasiRepo.getLokasiList()
                listLokasi = rawLokasi

                // A failure while reading stock is swallowed, so the location list still loads and
                // every count falls back to zero.
                val allStock = try {
                    sumberStok.stockSemua().filter { it.isDeleted == 0 }
                } catch (e: Exception) {
                    emptyList()
                }
                // The item count per location is the number of distinct non-null product codes
                // among non-deleted rows. Rows with a null lokasi are grouped under "". For
                // example, rows with codes A, A and B give 2.
                stockItemCountMap = allStock.groupBy { it.lokasi ?: "" }
                    .mapValues { (_, stocks) -> stocks.mapNotNull { it.kode }.distinct().size }
                // The total quantity sums stok over every row in the group. Continuing the
                // example, rows A, A and B holding 5, 3 and 2 give 10.
                stockTotalQtyMap = allStock.groupBy { it.lokasi ?: "" }
                    .mapValues { (_, stocks) -> stocks.sumOf { it.stok } }

                // This runs after listLokasi is replaced, so the visible list reflects the new
                // data with the current search and sort settings.
                refreshFilteredList()

            }



        } catch (e: Exception) {
            // Any failure leaves the previous list and maps untouched apart from what was already
            // assigned; only a message is printed.
            println("[LokasiController] Error loading Lokasi list: ${e.message}")
        } finally {
            isLoading = false
        }
    }

    fun refreshFilteredList() {
        filteredLokasi = saringDanUrutLokasi(
            listLokasi, searchLokasiText, urutKey, urutNaik, tampilTerhapus,
        )
    }

    fun selectLokasi(item: LokasiModel) {
        lokasiItem = item
        idLokasiForm = item.id
        kodeAwal = item.kode
        isEdit = true
        kodeBentrok = null
        // The stock count arrives in a launched coroutine, so jumlahStokLokasi briefly keeps its
        // previous value.
        scope.launch { jumlahStokLokasi = hitungStokLokasi(item) }
    }

    fun resetForm() {
        isEdit = false
        idLokasiForm = null
        kodeAwal = ""
        kodeBentrok = null
        // Unlike the initial state, the reset ignores initialKode and initialNama.
        lokasiItem = LokasiModel("", "")
        jumlahStokLokasi = 0
    }

    /** Baris stok terhubung ke lokasi, dihitung lewat [SumberDataStok]. */
    suspend fun hitungStokLokasi(item: LokasiModel = lokasiItem): Int =
        try {
            // Stock is counted under both the id and the kode, with blanks dropped. distinct
            // prevents double counting when the two are equal. If id "L1" has 2 rows and kode "GD"
            // has 3, the result is 5.
            listOf(item.id, item.kode)
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .distinct()
                .sumOf { key -> sumberStok.jumlahStokLokasi(key) }
        } catch (e: Exception) {
            // Any failure reports zero rows instead of propagating.
            println("[LokasiController] gagal menghitung baris stok: ${e.message}")
            0
        }

    /** Enter pada kode → cari lokasi dengan kode itu; bila ketemu, pilih dan panggil onFound. */
    suspend fun enterKodeLokasi(onFound: ((LokasiModel) -> Unit)? = null) {
        val kode = lokasiItem.kode.trim()
        val found = try {
            // The loaded list is wrapped in a one-element list and passed with the current form
            // id. A thrown error is treated as no match.
            lokasiUntukKode(listOf(listLokasi), kode, idLokasiForm)
        } catch (e: Exception) {
            println("[LokasiController] Error mencari Lokasi: ${e.message}")
            null
        }
        if (found != null) {
            selectLokasi(found)
            onFound?.invoke(found)
        } else if (kodeMasterBisaDicek(kode)) {
            // Only the form id is cleared here; isEdit and kodeAwal keep their current values.
            idLokasiForm = null
        }
    }

    suspend fun saveLokasi(
        onPesan: (suspend (String, ToastLevel) -> Unit)? = null,
        onResult: ((LokasiModel) -> Unit)? = null,
    ): Boolean {
        // The message is stored in controller state before the optional callback runs, so the
        // toast state is set even when no callback is given.
        suspend fun notify(pesan: String, level: ToastLevel) {
            toastMessage = pesan
            toastLevel = level
            onPesan?.invoke(pesan, level)
        }

        try {
            // A logged-in session and a non-blank code are both required before anything reaches
            // the repository.
            if (sessionManager.userId.isNullOrEmpty()) {
                notify("Sesi tidak valid", ToastLevel.Warning)
                return false
            }
            if (lokasiItem.kode.isBlank()) {
                notify("Kode tidak boleh kosong", ToastLevel.Warning)
                return false
            }

            var limitSukses = true
            // The plan limit is checked only for new records. It tests the repository's current
            // count plus the record being added.
            if (!isEdit) {
                try {
                    val limits = TenantLimitService.getLimitsFromSession()
                    val lokasiList = lokasiRepo.getLokasiList()
                    val currentLocations = lokasiList.size
                    if (!TenantLimitService.isWithinLocationsLimit(currentLocations + 1, limits)) {
                        val msg = "Batas jumlah lokasi tercapai untuk paket Anda. ${TenantLimitService.describeLimits(limits)}"
                        upgradeMessage = msg
                        showUpgradeDialog = true
                        limitSukses = false
                        notify(msg, ToastLevel.Warning)
                        return false
                    }
                } catch (e: Exception) {
                    // A failing limit check does not block the save; it continues as if the limit
                    // were not reached.
                    println("[LokasiController] Tenant limit check failed: ${e.message}")
                }
            }
            if (!limitSukses) return false

            // New records get a random UUID, while edits keep the existing id.
            val finalId = if (isEdit) lokasiItem.id else UUID.randomUUID().toString()
            // In edit mode, the code captured when the record was selected overrides any change
            // typed into the kode field. The field is used only when kodeAwal is blank.
            val finalKode = if (isEdit && kodeAwal.isNotBlank()) kodeAwal else lokasiItem.kode
            val finalItem = lokasiItem.copy(id = finalId, kode = finalKode)

            lokasiRepo.saveLokasi(finalItem)
            notify(if (isEdit) "Data berhasil diupdate" else "Data berhasil disimpan", ToastLevel.Success)
            // The steps run in order: reset the form, reload the list, then launch the sync.
            // onResult receives the saved item after the reload has finished.
            resetForm()
            loadLokasiList()

            scope.launch { triggerSyncAfterSaveLokasi() }
            onResult?.invoke(finalItem)
            return true
        } catch (e: KodeSudahDipakaiException) {
            kodeBentrok = e
            notify(e.message ?: "Kode sudah dipakai", ToastLevel.Warning)
            return false
        } catch (e: Exception) {
            notify("Error Save: ${e.message}", ToastLevel.Danger)
            return false
        }
    }

    suspend fun deleteLokasi(onPesan: (suspend (String, ToastLevel) -> Unit)? = null): Boolean {
        suspend fun notify(pesan: String, level: ToastLevel) {
            toastMessage = pesan
            toastLevel = level
            onPesan?.invoke(pesan, level)
        }

        // Deletion applies only to a record selected in edit mode.
        if (!isEdit) return false
        // The last non-deleted location is protected, so at least one active location remains
        // after any delete.
        if (listLokasi.count { it.isDeleted == 0 } <= 1) {
            notify("Hanya ada 1 Lokasi. Lokasi tidak bisa dihapus.", ToastLevel.Warning)
            return false
        }

        return try {
            // The repository's return value is the number of stock rows it cleared, which is used
            // only to choose the message.
            val jumlahStok = lokasiRepo.deleteLokasi(lokasiItem.id)
            val msg = if (jumlahStok > 0)
                "Lokasi dihapus · $jumlahStok baris stok dibersihkan"
            else "Data berhasil dihapus"
            notify(msg, ToastLevel.Success)
            resetForm()
            loadLokasiList()

            scope.launch { triggerSyncAfterDeleteLokasi() }
            true
        } catch (e: Exception) {
            notify("Error Delete: ${e.message}", ToastLevel.Danger)
            false
        }
    }

    suspend fun muatDaftarLokasi() = loadLokasiList()
    fun pilihLokasi(item: LokasiModel) = selectLokasi(item)
    fun toggleTampilTerhapus(aktif: Boolean) {
        tampilTerhapus = aktif
        refreshFilteredList()
    }
    /**
     * Stock rows are recounted for the current form item before the dialog opens, so the
     * confirmation shows a fresh number.
     */
    fun mintaKonfirmasiHapus() {
        scope.launch {
            jumlahStokLokasi = hitungStokLokasi(lokasiItem)
            showDeleteConfirm = true
        }
    }
    fun eksekusiHapus(onPesan: (suspend (String, ToastLevel) -> Unit)? = null) {
        // The dialog closes after deleteLokasi returns, whether the delete succeeded or failed.
        scope.launch { deleteLokasi(onPesan); showDeleteConfirm = false }
    }
    fun simpanLokasi(onPesan: (suspend (String, ToastLevel) -> Unit)? = null, onResult: ((LokasiModel) -> Unit)? = null) {
        scope.launch { saveLokasi(onPesan, onResult) }
    }
}

/**
 * Dipanggil setelah simpan lokasi untuk trigger background sync master.
 */
suspend fun triggerSyncAfterSaveLokasi() {
    // Sync failures are only printed, so a failed trigger never changes the outcome of the save.
    try {
        BackgroundSyncManager.triggerMasterSync()
    } catch (e: Exception) {
        println("[LokasiController] Background sync trigger failed: ${e.message}")
    }
}

/**
 * Sync setelah hapus lokasi (sync master).
 */
suspend fun triggerSyncAfterDeleteLokasi() {
    // This triggers the same master sync as after a save, and errors are again only printed.
    try {
        BackgroundSyncManager.triggerMasterSync()
    } catch (e: Exception) {
        println("[LokasiController] Background sync trigger failed: ${e.message}")
    }
}
