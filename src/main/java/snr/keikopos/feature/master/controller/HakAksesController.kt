/*
 * Holds the Compose-observable state and actions for a screen that edits access levels
 * (HakAksesModel records) and their permission flags. loadData fetches every record off the main
 * thread into listHakAkses, and refreshFilteredList then derives filteredHakAkses through
 * saringDanUrutHakAkses. Selection and editing keep selectedLevel, newLevel, currentHakAkses and
 * isNewRole consistent, and saveHakAkses and deleteHakAkses read all four. Save and delete check
 * their input first, set isProcessing, call the repository on Dispatchers.Default, reload, then
 * start a master sync. DEFAULT_PERMISSION_CATEGORIES groups the permission keys for display, and
 * hitungIzinAktif counts the granted keys for the "izin" sort.
 */
package snr.keikopos.feature.master.controller

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import snr.keikopos.data.SessionManager
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.HakAksesModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.HakAksesRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Factory
import androidx.compose.material.icons.filled.MedicalServices
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Storage
import snr.keikopos.data.HakAksesKeys
import snr.keikopos.util.cocokKata
import snr.sollero.feature.master.deleteHakAksesTask
import snr.sollero.feature.master.saveHakAksesTask
import snr.sollero.feature.master.showDeleteErrorMessage
import snr.sollero.feature.master.showDeleteSuccessMessage
import snr.sollero.feature.master.showOnlyOneLevelMessage
import snr.sollero.feature.master.showPilihLevelMessage
import snr.sollero.feature.master.triggerMasterSyncAndLoad

/**
 * Every var here is backed by mutableStateOf, so each assignment can recompose readers. When
 * snackbarHostState is null, messages only change toastLevel and nothing is shown.
 */
class HakAksesController(
    val repositorySwitcher: RepositorySwitcher,
    val sessionManager: SessionManager,
    val scope: CoroutineScope,
    val snackbarHostState: SnackbarHostState? = null
) {
    // --- REPOSITORY ---
    val hakAksesRepo: HakAksesRepository = repositorySwitcher.hakAksesRepository
    // --- STATE (UI-Observable) ---
    var listHakAkses by mutableStateOf<List<HakAksesModel>>(emptyList())

    /**
     * Only refreshFilteredList writes this. Setting searchQuery, urutKey or urutNaik does not
     * update it, so callers must call refreshFilteredList afterwards.
     */
    var filteredHakAkses by mutableStateOf<List<HakAksesModel>>(emptyList())

    fun refreshFilteredList() {
        // Always rebuilt from the full listHakAkses, so rows with isDeleted other than 0 never
        // reach the filtered view.
        filteredHakAkses = saringDanUrutHakAkses(listHakAkses, searchQuery, urutKey, urutNaik)
    }

    /**
     * toastLevel is set synchronously before the launch, so the host can style the snackbar by
     * level. showSnackbar suspends until the snackbar is dismissed, and launching it keeps the
     * caller from waiting.
     */
    fun showToast(message: String, level: ToastLevel = ToastLevel.Info) {
        toastLevel = level
        scope.launch {
            snackbarHostState?.showSnackbar(message)
        }
    }

    /** Shows one of the access-rights messages at [level], as [showToast] does. */
    private fun pesan(level: ToastLevel, tampil: suspend (SnackbarHostState) -> Unit) {
        // Unlike showToast, no coroutine is launched at all when there is no snackbar host.
        toastLevel = level
        snackbarHostState?.let { scope.launch { tampil(it) } }
    }

    // State Filter & Sort
    var searchQuery by mutableStateOf("")
    /**
     * "izin" sorts by the number of granted permissions, and any other value sorts by level name.
     */
    var urutKey by mutableStateOf("level")
    var urutNaik by mutableStateOf(true)

    // State Selection & Editing
    var selectedLevel by mutableStateOf("") // Level yang dipilih
    /**
     * When this is non-blank, a save uses it as the level name and creates a new record with a
     * fresh id, even if an existing level is selected.
     */
    var newLevel by mutableStateOf("")
    /**
     * The blank model means nothing is selected. Its blank id makes deleteHakAkses reject it.
     */
    var currentHakAkses by mutableStateOf(HakAksesModel("", ""))

    // State UI Controls
    var isNewRole by mutableStateOf(false)
    /**
     * True from the point validation passes until the finally block of save or delete.
     */
    var isProcessing by mutableStateOf(false)
    var showDeleteConfirm by mutableStateOf(false)
    /**
     * Matches a PermissionCategory.key, and starts on the first category, "master".
     */
    var activeCategoryKey by mutableStateOf(DEFAULT_PERMISSION_CATEGORIES.first().key)
    var toastLevel by mutableStateOf(ToastLevel.Info)

    // --- LOAD DATA ---
    fun loadData() {
        // Replaces the list and re-syncs the selection. A selection that is still present is
        // reloaded from storage, which discards any unsaved checkbox edits in currentHakAkses.
        scope.launch {
            try {
                // Only the repository call runs on Default. The state writes below happen after it
                // returns, in the scope's own context.
                val result = withContext(Dispatchers.Default) {
                    hakAksesRepo.getAllHakAkses()
                }
                listHakAkses = result
                refreshFilteredList()

                // On first load nothing is selected, so the first record becomes the selection
                // through selectRole, which also clears newLevel and isNewRole. If the result is
                // empty and nothing is selected, the state is left unchanged.
                if (selectedLevel.isEmpty() && result.isNotEmpty()) {
                    selectRole(result.first())
                } else if (selectedLevel.isNotEmpty()) {
                    // Refresh data current selection
                    currentHakAkses = result.find { it.level == selectedLevel }
                        ?: result.firstOrNull()
                                ?: HakAksesModel("", "")

                    // Pastikan selectedLevel match dengan item yang terpilih
                    selectedLevel = currentHakAkses.level
                }
            } catch (e: Exception) {
                // A failure is only printed. listHakAkses, filteredHakAkses and the selection keep
                // their previous values.
                println("Error loading Hak Akses: ${e.message}")
            }
        }
    }

    /**
     * Refreshes only the list and its filtered view. The selection and currentHakAkses stay as
     * they are, so form edits that have not been saved survive.
     */
    fun loadDaftarSaja() {
        scope.launch {
            try {
                val result = withContext(Dispatchers.Default) {
                    hakAksesRepo.getAllHakAkses()
                }
                listHakAkses = result
                refreshFilteredList()
            } catch (e: Exception) {
                println("Error refreshing Hak Akses list: ${e.message}")
            }
        }
    }

    // --- ACTIONS ---
    fun selectRole(item: HakAksesModel) {
        // Clearing newLevel and isNewRole makes the next save update this record under its own id
        // instead of creating a copy.
        selectedLevel = item.level
        currentHakAkses = item
        newLevel = ""
        isNewRole = false
    }

    /**
     * Leaves currentHakAkses with a blank id, so a save must take the new-record branch and a
     * delete is refused.
     */
    fun prepareNewRole() {
        selectedLevel = ""
        newLevel = ""
        // Buat objek kosong tapi valid
        currentHakAkses = HakAksesModel("", "")
        isNewRole = true
    }

    fun togglePermission(key: String, checked: Boolean) {
        // Reassigning the state property is what publishes the change to the UI.
        currentHakAkses = currentHakAkses.togglePermission(key, checked)
    }

    fun toggleAllInCategory(category: PermissionCategory, checked: Boolean) {
        // Applies every toggle to a local copy and writes state once at the end, so readers see a
        // single update for the whole category.
        var updated = currentHakAkses
        category.allItems.forEach { item ->
            updated = updated.togglePermission(item.key, checked)
        }
        currentHakAkses = updated
    }

    fun saveHakAkses(
        onSuccess: (() -> Unit)? = null,
        onError: ((String) -> Unit)? = null
    ) {
        scope.launch {
            try {
                // A missing session stops the save before isProcessing is set and before anything
                // is written.
                if (sessionManager.userId.isNullOrEmpty()) {
                    showToast("Sesi tidak valid", ToastLevel.Warning)
                    onError?.invoke("Sesi tidak valid")
                    return@launch
                }

                // A level name is required. Either an existing selection or a typed newLevel
                // satisfies this.
                if (selectedLevel.isBlank() && newLevel.isBlank()) {
                    showToast("Pilih level atau masukkan level baru", ToastLevel.Warning)
                    onError?.invoke("Pilih level atau masukkan level baru")
                    return@launch
                }

                isProcessing = true

                // Logic Penentuan ID & Level
                val isLikelyNew = isNewRole || newLevel.isNotBlank()
                // The new-record case is isNewRole or any typed newLevel. Example: with "Admin"
                // selected and newLevel "Gudang", finalLevel is "Gudang" and a random UUID is
                // used. That saves a new record carrying Admin's current permissions, and Admin
                // itself is left unchanged.
                val finalLevel = if (newLevel.isNotBlank()) newLevel else selectedLevel
                // In the update case the existing id is kept, so the repository writes over the
                // same record.
                val finalId = if (isLikelyNew) UUID.randomUUID().toString() else currentHakAkses.id

                // copy keeps every permission field and replaces only id and level.
                val finalItem = currentHakAkses.copy(id = finalId, level = finalLevel)

                withContext(Dispatchers.Default) {
                    saveHakAksesTask { hakAksesRepo.saveHakAkses(finalItem) }
                }

                val successMessage =
                    if (isLikelyNew) "Hak Akses baru berhasil disimpan" else "Hak Akses berhasil diupdate"
                showToast(successMessage, ToastLevel.Success)

                // Reset State & Reload
                if (isLikelyNew) {
                    // Setting selectedLevel before loadData lets its lookup by level name select
                    // the record just saved.
                    selectedLevel = finalLevel // Switch selection ke item baru
                    newLevel = ""
                    isNewRole = false
                }
                // loadData launches its own coroutine and is not awaited. The sync trigger and
                // onSuccess can therefore run before the list is refreshed.
                loadData()

                BackgroundSyncManager.triggerMasterSync()
                onSuccess?.invoke()

            } catch (e: Exception) {
                println("Error Save Hak Akses: ${e.message}")
                // The exception message is shown to the user and also passed to onError, with
                // "Unknown error" used when the message is null.
                showToast("Error Save: ${e.message}", ToastLevel.Danger)
                onError?.invoke(e.message ?: "Unknown error")
            } finally {
                // Also runs after the validation returns above, which exit before isProcessing was
                // set.
                isProcessing = false
            }
        }
    }

    fun deleteHakAkses(
        onSuccess: (() -> Unit)? = null,
        onError: ((String) -> Unit)? = null
    ) {
        scope.launch {
            // Validasi: Pastikan item yang mau dihapus benar-benar ada di DB (bukan item baru yang belum disimpan)
            val isExisting =
                currentHakAkses.id.isNotBlank() && listHakAkses.any { it.id == currentHakAkses.id }

            // A record counts as existing only when its id is non-blank and present in the loaded
            // list. An unsaved new role with a blank id fails here.
            if (!isExisting) {
                pesan(ToastLevel.Warning) { showPilihLevelMessage(it) }
                onError?.invoke("Pilih dulu level yang mau dihapus.")
                return@launch
            }

            // This counts listHakAkses, which also holds rows with isDeleted set. Those rows
            // therefore count toward the minimum of two, even though the filtered view hides them.
            if (listHakAkses.size <= 1) {
                pesan(ToastLevel.Warning) { showOnlyOneLevelMessage(it) }
                onError?.invoke("Hanya ada 1 Level Akses. Tidak bisa dihapus.")
                return@launch
            }

            // The checks above run outside the try block. Only the repository call and the steps
            // after it are covered by the error handling and the finally.
            try {
                isProcessing = true

                withContext(Dispatchers.Default) {
                    deleteHakAksesTask { hakAksesRepo.deleteHakAkses(currentHakAkses.id) }
                }

                pesan(ToastLevel.Success) { showDeleteSuccessMessage(it) }

                // Reset State
                selectedLevel = ""
                // After the reset selectedLevel is empty, so the reload selects the first
                // remaining record.
                currentHakAkses = HakAksesModel("", "")
                isNewRole = false

                // loadData is passed in as a callback, so the reload is left to
                // triggerMasterSyncAndLoad.
                triggerMasterSyncAndLoad { loadData() }
                onSuccess?.invoke()

            } catch (e: Exception) {
                println("Error Delete Hak Akses: ${e.message}")
                pesan(ToastLevel.Danger) { showDeleteErrorMessage(it, e) }
                onError?.invoke(e.message ?: "Unknown error")
            } finally {
                isProcessing = false
            }
        }
    }
}

/**
 * Each PermissionItem's first string is the key passed to togglePermission, and the second is its
 * display label. Six categories list items directly. "apotek" and "laporan" split their items into
 * PermissionSubGroups instead.
 */
val DEFAULT_PERMISSION_CATEGORIES = listOf(
    PermissionCategory("master", "Master Data", Icons.Default.Storage, listOf(
        PermissionItem("Barang", "Barang"), PermissionItem("Jenis", "Jenis"),
        PermissionItem("Customer", "Customer"), PermissionItem("Supplier", "Supplier"),
        PermissionItem("EDC", "EDC"), PermissionItem("Biaya", "Biaya"),
        PermissionItem("Lokasi", "Lokasi"), PermissionItem("Users", "Users"),
        PermissionItem("Rekanan", "Rekanan"), PermissionItem("Akses", "Hak Akses"),
        PermissionItem("Perusahaan", "Perusahaan"), PermissionItem("PpobHarga", "PPOB"),
        PermissionItem("Meja", "Meja (F&B)")
    )),
    PermissionCategory("sistem", "Sistem & Dashboard", Icons.Default.Settings, listOf(
        PermissionItem("Dashboard", "Dashboard"), PermissionItem("SyncData", "Sync Data"),
        PermissionItem("PrinterTest", "Printer Test"), PermissionItem("KelolaDB", "Kelola Database"),
        PermissionItem("ExportImport", "Export / Import"), PermissionItem("Editing", "Editing Transaksi"),
        PermissionItem("ManualPrice", "Manual Price"), PermissionItem("Setting", "Setting")
    )),
    PermissionCategory("transaksi", "Transaksi", Icons.Default.ShoppingCart, listOf(
        PermissionItem("Penjualan", "Penjualan"), PermissionItem("SalesOrder", "Sales Order"),
        PermissionItem("Pembelian", "Pembelian"), PermissionItem("ReturJual", "Retur Jual"),
        PermissionItem("ReturBeli", "Retur Beli"), PermissionItem("Piutang", "Piutang"),
        PermissionItem("Hutang", "Hutang"), PermissionItem("Penggunaan", "Penggunaan"),
        PermissionItem("Penyesuaian", "Penyesuaian"), PermissionItem("PecahStock", "Pecah Stok"),
        PermissionItem("ByOperasional", "Biaya Operasional"),
        PermissionItem("KasKeluar", "Kas Keluar"), PermissionItem("KasMasuk", "Kas Masuk"),
        PermissionItem("UangMukaSupplier", "Uang Muka Supplier"),
        PermissionItem("Expedisi", "Expedisi"), PermissionItem("Reservasi", "Reservasi"),
        PermissionItem("BilyetGiro", "Bilyet Giro"), PermissionItem("JurnalUmum", "Jurnal Umum"),
        PermissionItem("ProsesJurnal", "Proses Jurnal"), PermissionItem("SetorPajak", "Setor Pajak")
    )),
    PermissionCategory("akuntansi", "Akuntansi", Icons.Default.AccountBalance, listOf(
        PermissionItem("CoA", "CoA (Daftar Akun)"), PermissionItem("ConnectedAccount", "Connected CoA")
    )),
    PermissionCategory("produksi", "Produksi", Icons.Default.Factory, listOf(
        PermissionItem("BOM", "BOM"), PermissionItem("SPK", "SPK")
    )),
    PermissionCategory("apotek", "Apotek / Servis", Icons.Default.MedicalServices,
        subGroups = listOf(
            PermissionSubGroup("Apotek / Farmasi", Icons.Default.MedicalServices, listOf(
                PermissionItem("Resep", "Resep"), PermissionItem("DataFarmak", "Data Farmasi"),
                PermissionItem("LaporanFarmak", "Laporan Farmasi"),
                PermissionItem("Sipnap", "SIPNAP (NAFZA)"),
                PermissionItem("Device", "Device (Elektronik/Bengkel)")
            )),
            PermissionSubGroup("Servis (Bengkel / Elektronik)", Icons.Default.Build, listOf(
                PermissionItem("ServiceTicket", "Tiket Servis"),
                PermissionItem("Diagnostik", "Diagnostik"),
                PermissionItem("Mekanik", "Mekanik"),
                PermissionItem("Karyawan", "Karyawan"),
                PermissionItem("Gaji", "Gaji"),
                PermissionItem("Warranty", "Garansi (Warranty)")
            ))
        )),
    PermissionCategory("laporan", "Laporan Utama", Icons.Default.Assessment,
        subGroups = listOf(
            PermissionSubGroup("Laporan Utama", Icons.Default.Assessment, listOf(
                PermissionItem("LPenjualan", "Laporan Penjualan"),
                PermissionItem("LPembelian", "Laporan Pembelian"),
                PermissionItem("LPiutang", "Laporan Piutang"),
                PermissionItem("LHutang", "Laporan Hutang"),
                PermissionItem("LReturJual", "Laporan Retur Jual"),
                PermissionItem("LReturBeli", "Laporan Retur Beli"),
                PermissionItem("LPenyesuaian", "Laporan Penyesuaian"),
                PermissionItem("Laporan Gaji", "Laporan Gaji"),
                PermissionItem("LCustomer", "Laporan Customer"),
                PermissionItem("LSupplier", "Laporan Supplier"),
                PermissionItem("LStock", "Laporan Stok"),
                PermissionItem("LaporanRekapKasir", "Laporan Rekap Kasir"),
                PermissionItem("Neraca", "Neraca"),
                PermissionItem("LabaRugi", "Laba Rugi"),
                PermissionItem("BukuBesar", "Buku Besar"),
                PermissionItem("JurnalList", "Jurnal Umum (Laporan)")
            )),
            PermissionSubGroup("Laporan Kustom", Icons.Default.Assessment, listOf(
                PermissionItem("LSCustomReport", "Custom Report")
            ))
        )),
    PermissionCategory("detail", "Detail Laporan", Icons.AutoMirrored.Filled.List, listOf(
        PermissionItem("LSProdukDaftar", "Daftar Produk"),
        PermissionItem("LSJualSummary", "Ringkasan Penjualan"),
        PermissionItem("LSJualDetail", "Ringkasan Penjualan Dengan Detail"),
        PermissionItem("LSJualBarang", "Rekap per Barang"),
        PermissionItem("LSJualNota", "Rekap per Nota"),
        PermissionItem("LSJualCustomer", "Rekap per Customer"),
        PermissionItem("LSJualPayment", "Cara Bayar"),
        PermissionItem("LSJualUser", "Penjualan per User"),
        PermissionItem("LSJualTop", "Produk Terlaris"),
        PermissionItem("LSBeliBarang", "Beli By Barang"),
        PermissionItem("LSBeliNota", "Beli By Nota"),
        PermissionItem("LSBeliSupplier", "Beli By Supplier"),
        PermissionItem("LSStokStatus", "Stok"),
        PermissionItem("LSStokOpname", "Opname"),
        PermissionItem("LSCustomerDaftar", "Daftar Customer"),
        PermissionItem("LSPiutangDaftar", "Daftar Piutang"),
        PermissionItem("LSPiutangBayar", "Penerimaan Piutang"),
        PermissionItem("LSSupplierDaftar", "Daftar Supplier"),
        PermissionItem("LSHutangDaftar", "Daftar Hutang"),
        PermissionItem("LSHutangBayar", "Pembayaran Hutang")
    ))
)

/**
 * Counts only the keys in HakAksesKeys.allKeys and ignores DEFAULT_PERMISSION_CATEGORIES. A record
 * with three of those keys granted returns 3.
 */
fun hitungIzinAktif(model: HakAksesModel): Int =
    HakAksesKeys.allKeys.count { model.hasPermission(it) }

fun saringDanUrutHakAkses(
    list: List<HakAksesModel>,
    query: String,
    urutKey: String,
    urutNaik: Boolean
): List<HakAksesModel> {
    // Soft-deleted rows are always dropped. A non-blank query is matched against the level name
    // only.
    val tersaring = if (query.isBlank()) list.filter { it.isDeleted == 0 }
    else list.filter { it.isDeleted == 0 && cocokKata(arrayOf(it.level), query) }

    // sortedBy is stable, so records with equal counts or equal lowercased names keep their
    // incoming order.
    val sorted = when (urutKey) {
        "izin" -> tersaring.sortedBy { hitungIzinAktif(it) }
        else -> tersaring.sortedBy { it.level.lowercase() }
    }
    // Descending order is made by reversing the ascending result, which also reverses the order of
    // ties. Example: "admin", "Kasir", "gudang" sort ascending as admin, gudang, Kasir, and
    // descending as Kasir, gudang, admin.
    return if (urutNaik) sorted else sorted.reversed()
}
