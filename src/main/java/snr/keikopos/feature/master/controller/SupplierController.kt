/*
 * Filters, sorts and numbers suppliers, and drives one supplier form whose fields are Compose
 * mutable state, so the UI recomposes on each change. The list path runs loadSupplierList into
 * listSupplier, then refreshFilteredList into filteredSupplier through saringDanUrutSupplier. The
 * form is filled by selectSupplier, resetSupplier or generateKodeOtomatis. saveSupplier,
 * saveSupplierAdopsiId or deleteSupplier then write through SupplierRepository, clear the form and
 * launch a master sync plus a list reload on scope. The non-suspend wrappers at the end launch
 * these suspend actions on that same scope.
 */
package snr.keikopos.feature.master.controller

import snr.keikopos.models.SupplierModel
import snr.keikopos.util.cocokKata
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.PrefixNomorSetting
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.master.kodeMasterBisaDicek
import snr.keikopos.feature.master.supplierUntukKode
import snr.keikopos.global.ToastLevel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.KodeSudahDipakaiException
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.SupplierRepository
import snr.keikopos.shared.saldo.hitungSaldoPihak
import snr.keikopos.util.DateTimeUtils

/**
 * Drops rows with isDeleted other than 0 unless tampilTerhapus is set. It keeps rows that
 * cocokKata matches against kode, nama, alamat, telepon, cp and email, then sorts by urutKey.
 * Unknown keys sort by nama. Null text fields sort as empty strings and a null saldo as 0.0, so
 * they come first in ascending order.
 */
fun saringDanUrutSupplier(
    listSupplier: List<SupplierModel>,
    searchQuery: String,
    urutKey: String,
    urutNaik: Boolean,
    tampilTerhapus: Boolean = false
): List<SupplierModel> {
    val setelahTombstone = if (!tampilTerhapus) listSupplier.filter { it.isDeleted == 0 } else listSupplier
    // A blank query, including one of only spaces, skips matching entirely.
    val tersaring = if (searchQuery.isBlank()) setelahTombstone else {
        setelahTombstone.filter { s ->
            cocokKata(arrayOf(s.kode, s.nama, s.alamat, s.telepon, s.cp, s.email), searchQuery)
        }
    }
    // Text keys are compared lowercased so letter case does not affect order; "kontak"/"cp" and
    // "hp"/"telepon" are aliases for the same field.
    val sorted = when (urutKey) {
        "kode" -> tersaring.sortedBy { it.kode.lowercase() }
        "kontak", "cp" -> tersaring.sortedBy { (it.cp ?: "").lowercase() }
        "hp", "telepon" -> tersaring.sortedBy { (it.telepon ?: "").lowercase() }
        "saldo" -> tersaring.sortedBy { it.saldo ?: 0.0 }
        else -> tersaring.sortedBy { (it.nama ?: "").lowercase() }
    }
    // Descending order is the ascending result reversed, so rows with equal keys also swap their
    // relative order.
    return if (urutNaik) sorted else sorted.reversed()
}
/**
 * Returns the next code after the highest numeric suffix among codes starting with prefix, padded
 * to at least four digits. Example: "S0007", "S12" and "SX" give a maximum of 12, so the result is
 * "S0013". No matching code gives "S0001", and a maximum of 9999 gives "S10000".
 */
fun buatKodeSupplierS0001(semuaKode: Iterable<String>, prefix: String = "S"): String {
    var maxNum = 0
    semuaKode.forEach { kode ->
        if (kode.startsWith(prefix)) {
            // A suffix that is not an integer counts as 0 and never raises the maximum; the prefix
            // match is case-sensitive.
            val num = kode.substring(prefix.length).toIntOrNull() ?: 0
            if (num > maxNum) maxNum = num
        }
    }
    return "$prefix${(maxNum + 1).toString().padStart(4, '0')}"
}

/**
 * initialKode and initialNama only seed the first form; every later reset builds an empty
 * SupplierModel instead.
 */
class SupplierController(
    val repositorySwitcher: RepositorySwitcher,
    val sessionManager: SessionManager,
    val scope: CoroutineScope,
    initialKode: String? = null,
    initialNama: String? = null
) {
    /**
     * Read once at construction; this controller keeps using that instance afterwards.
     */
    val supplierRepo: SupplierRepository = repositorySwitcher.supplierRepository

    // State List Data
    var listSupplier by mutableStateOf(listOf<SupplierModel>())
    /**
     * Only refreshFilteredList updates this. Setting searchSupplierText, urutKey or urutNaik
     * directly leaves it stale until that method runs.
     */
    var filteredSupplier by mutableStateOf(listOf<SupplierModel>())
    var searchSupplierText by mutableStateOf("")
    /**
     * Besides filtering, this picks the source in loadSupplierList: getSupplierAfter(0L) when
     * true, getSupplierList otherwise.
     */
    var tampilTerhapus by mutableStateOf(false)
    var urutKey by mutableStateOf("nama")
    var urutNaik by mutableStateOf(true)

    // State Form Data
    var supplier by mutableStateOf(SupplierModel("", initialKode ?: "", initialNama ?: ""))
    var isEdit by mutableStateOf(false)
    /**
     * Code of the supplier at selection time, kept even if supplier.kode is then edited in the
     * form.
     */
    var kodeAwal by mutableStateOf("")
    /**
     * Id of the row being edited, or null for a new entry; passed to supplierUntukKode when a code
     * is looked up.
     */
    var idSupplierForm by mutableStateOf<String?>(null)
    /**
     * Set when saveSupplier hits KodeSudahDipakaiException; cleared on select, reset and each
     * successful save or merge.
     */
    var kodeBentrok by mutableStateOf<KodeSudahDipakaiException?>(null)
    /**
     * Blocks re-entry into generateKodeOtomatis and is raised during saves and deletes; each
     * finally block lowers it.
     */
    var isProcessing by mutableStateOf(false)

    /**
     * Dihitung otomatis dari saldoAwal, kurangBayar & bayar.
     */
    val saldoAkhir: Double
        get() = hitungSaldoPihak(supplier.saldoAwal, supplier.kurangBayar, supplier.bayar)

    /**
     * Tanggal jatuh tempo per kode supplier.
     */
    var jatuhTempoMap by mutableStateOf<Map<String, String>>(emptyMap())

    /** Jatuh tempo untuk satu supplier, "-" bila belum ada. */
    fun jatuhTempoSupplier(item: SupplierModel): String =
        jatuhTempoMap[item.kode] ?: "-"

    // =========================================================================
    // FUNGSI AKSI
    // =========================================================================

    fun refreshFilteredList() {
        // Recomputed from the full listSupplier each time, so results never stack on an earlier
        // filter.
        filteredSupplier = saringDanUrutSupplier(listSupplier, searchSupplierText, urutKey, urutNaik, tampilTerhapus)
    }

    /**
     * Failures are only printed; listSupplier and filteredSupplier keep their previous values.
     */
    suspend fun loadSupplierList() {
        try {
            listSupplier = if (tampilTerhapus) supplierRepo.getSupplierAfter(0L) else supplierRepo.getSupplierList()
            refreshFilteredList()
        } catch (e: Exception) {
            println("Error loading Supplier list: ${e.message}")
        }
    }

    /**
     * isEdit makes saveSupplier keep item.id and item.created, and lets deleteSupplier run.
     */
    fun selectSupplier(item: SupplierModel) {
        supplier = item
        kodeAwal = item.kode
        idSupplierForm = item.id
        isEdit = true
        kodeBentrok = null
    }

    /**
     * Returns the form to new-entry mode with blank id, code and name.
     */
    fun resetSupplier() {
        isEdit = false
        kodeAwal = ""
        idSupplierForm = null
        kodeBentrok = null
        supplier = SupplierModel("", "", "")
    }

    /** Isi kode supplier dari penomoran prefix; bila prefix belum diatur, pakai penomoran lama S0001. */
    suspend fun generateKodeOtomatis(onPesan: (suspend (String, ToastLevel) -> Unit)? = null) {
        // While another generation, save or delete holds isProcessing, this returns at once and
        // leaves the code untouched.
        if (isProcessing) return
        isProcessing = true
        try {
            val prefixToko = PrefixNomorSetting.muatSupplierAman()
            // The prefix numbering wins whenever it yields a non-blank number; a blank prefix or
            // blank number falls through to the S0001 scheme.
            val nomorToko = if (prefixToko.isBlank()) "" else PrefixNomorSetting.nomorSupplierBerikutnya(prefixToko)
            if (nomorToko.isNotBlank()) {
                supplier = supplier.copy(kode = nomorToko)
                // The finally block still runs, so isProcessing is lowered; no message is sent on
                // this path.
                return
            }

            // Reads the codes from the repository afresh rather than from listSupplier, and
            // numbers with the default prefix "S".
            val all = supplierRepo.getSupplierList()
            supplier = supplier.copy(kode = buatKodeSupplierS0001(all.map { it.kode }))
            onPesan?.invoke("Prefix Supplier belum diatur di Pengaturan > Umum \u2014 memakai penomoran lama S0001", ToastLevel.Warning)
        } catch (e: Exception) {
            println("Error getting auto code: ${e.message}")
            onPesan?.invoke("Gagal membuat kode otomatis: ${e.message}", ToastLevel.Danger)
        } finally {
            isProcessing = false
        }
    }

    /**
     * Searches only the loaded listSupplier with the trimmed code and idSupplierForm; any
     * exception during the lookup yields null.
     */
    suspend fun cariSupplier(kode: String): SupplierModel? {
        val kodeBersih = kode.trim()
        return try {
            supplierUntukKode(listOf(listSupplier), kodeBersih, idSupplierForm)
        } catch (e: Exception) {
            println("Error mencari Supplier: ${e.message}")
            null
        }
    }

    /**
     * A match loads that supplier in edit mode. Otherwise, if kodeMasterBisaDicek accepts the
     * code, only idSupplierForm is cleared; isEdit and the other form fields stay.
     */
    suspend fun enterKodeSupplier() {
        val kodeBersih = supplier.kode.trim()
        val hasil = cariSupplier(kodeBersih)
        if (hasil != null) selectSupplier(hasil)
        else if (kodeMasterBisaDicek(kodeBersih)) idSupplierForm = null
    }

    /**
     * Returns true once the row is written. It fills a blank new code, checks session, code and
     * name, then saves. A code clash sets kodeBentrok, other errors go out as Danger, and the
     * finally lowers isProcessing on every exit.
     */
    suspend fun saveSupplier(onPesan: (suspend (String, ToastLevel) -> Unit)? = null, onResult: ((SupplierModel) -> Unit)? = null): Boolean {
        try {
            // Only new entries get a code here, with no S0001 fallback; a blank code that remains
            // fails the check below.
            if (!isEdit && supplier.kode.isBlank()) {
                val prefixToko = PrefixNomorSetting.muatSupplierAman()
                if (prefixToko.isNotBlank()) {
                    val nomor = PrefixNomorSetting.nomorSupplierBerikutnya(prefixToko)
                    if (nomor.isNotBlank()) {
                        supplier = supplier.copy(kode = nomor)
                    }
                }
            }

            val currentUserId = sessionManager.userId
            if (currentUserId.isNullOrEmpty()) {
                onPesan?.invoke("Sesi tidak valid", ToastLevel.Warning)
                return false
            }
            if (supplier.kode.isBlank()) { onPesan?.invoke("Kode tidak boleh kosong", ToastLevel.Warning); return false }
            if (supplier.nama.isNullOrBlank()) { onPesan?.invoke("Nama tidak boleh kosong", ToastLevel.Warning); return false }

            isProcessing = true
            val now = DateTimeUtils.getCurrentDateTimeString()
            // New rows get a random UUID and created set to now, while edits keep id and created;
            // every save stamps updatedAt and the session user.
            val finalItem = supplier.copy(
                id = if (isEdit) supplier.id else UUID.randomUUID().toString(),
                created = if (isEdit) supplier.created else now,
                updatedAt = now,
                userId = currentUserId
            )
            supplierRepo.saveSupplier(finalItem)
            // Both callbacks run before the form is cleared.
            onPesan?.invoke(if (isEdit) "Data berhasil diupdate" else "Data berhasil disimpan", ToastLevel.Success)
            onResult?.invoke(finalItem)

            isEdit = false
            kodeBentrok = null
            idSupplierForm = null
            supplier = SupplierModel("", "", "")
            // Sync and reload run in a new coroutine, so true is returned without waiting; a sync
            // failure is printed and the reload still runs.
            scope.launch {
                try { BackgroundSyncManager.triggerMasterSync() } catch (e: Exception) { println("Background sync trigger failed: ${e.message}") }
                loadSupplierList()
            }
            return true
        } catch (e: KodeSudahDipakaiException) {
            kodeBentrok = e
            onPesan?.invoke(e.message ?: "Kode sudah dipakai", ToastLevel.Warning)
            return false
        } catch (e: Exception) {
            onPesan?.invoke("Error Save: ${e.message}", ToastLevel.Danger)
            return false
        } finally { isProcessing = false }
    }

    /**
     * Saves the form under idPemegang instead of a new id and reports it as merged into the
     * existing row. It skips the session, code and name checks of saveSupplier, and keeps the
     * form's userId when there is no session user. Cleanup, sync and reload then match
     * saveSupplier.
     */
    suspend fun saveSupplierAdopsiId(idPemegang: String, onPesan: (suspend (String, ToastLevel) -> Unit)? = null, onResult: ((SupplierModel) -> Unit)? = null): Boolean {
        try {
            isProcessing = true
            val now = DateTimeUtils.getCurrentDateTimeString()
            val item = supplier.copy(
                id = idPemegang,
                created = if (isEdit) supplier.created else now,
                updatedAt = now,
                userId = sessionManager.userId ?: supplier.userId
            )
            supplierRepo.saveSupplierAdopsiId(item, idPemegang)
            onPesan?.invoke("Data digabung ke baris yang sudah ada", ToastLevel.Success)
            onResult?.invoke(item)
            isEdit = false
            idSupplierForm = null
            supplier = SupplierModel("", "", "")
            kodeBentrok = null
            scope.launch {
                try { BackgroundSyncManager.triggerMasterSync() } catch (e: Exception) { println("Background sync trigger failed: ${e.message}") }
                loadSupplierList()
            }
            return true
        } catch (e: Exception) {
            onPesan?.invoke("Gagal: ${e.message}", ToastLevel.Danger)
            return false
        } finally { isProcessing = false }
    }

    /**
     * A form not in edit mode returns false without any message.
     */
    suspend fun deleteSupplier(onPesan: (suspend (String, ToastLevel) -> Unit)? = null): Boolean {
        if (!isEdit) return false
        try {
            isProcessing = true
            // Deletes by supplier.id, the id taken from selectSupplier.
            supplierRepo.deleteSupplier(supplier.id)
            onPesan?.invoke("Data berhasil dihapus", ToastLevel.Success)
            // The form is reset before the reload is launched, so the deleted row is no longer
            // selected.
            resetSupplier()
            scope.launch {
                try { BackgroundSyncManager.triggerMasterSync() } catch (e: Exception) { println("Background sync trigger failed: ${e.message}") }
                loadSupplierList()
            }
            return true
        } catch (e: Exception) {
            onPesan?.invoke("Error Delete: ${e.message}", ToastLevel.Danger)
            return false
        } finally { isProcessing = false }
    }

    /**
     * Each forwards unchanged to the method of the matching English name.
     */
    suspend fun muatDaftarSupplier() = loadSupplierList()
    fun pilihSupplier(item: SupplierModel) = selectSupplier(item)
    fun resetForm() = resetSupplier()

    /**
     * A reload is needed, not just a refilter, because the flag switches the repository query.
     */
    fun toggleTampilTerhapus(aktif: Boolean) {
        tampilTerhapus = aktif
        scope.launch { loadSupplierList() }
    }

    /**
     * Launches generation on scope and returns at once; results reach the caller only through
     * onPesan.
     */
    fun generateAutoKode(onPesan: (suspend (String, ToastLevel) -> Unit)? = null) {
        scope.launch { generateKodeOtomatis(onPesan) }
    }

    /**
     * The Boolean from saveSupplier is dropped; the caller learns the outcome only through onPesan
     * and onResult.
     */
    fun simpanSupplier(onPesan: (suspend (String, ToastLevel) -> Unit)? = null, onResult: ((SupplierModel) -> Unit)? = null) {
        scope.launch { saveSupplier(onPesan, onResult) }
    }

    /**
     * The deletion result is dropped here; only onPesan tells the caller whether it worked.
     */
    fun hapusSupplier(onPesan: (suspend (String, ToastLevel) -> Unit)? = null) {
        scope.launch { deleteSupplier(onPesan) }
    }
}
