/*
 * Holds the Compose state and actions for a master screen of Jenis records: loading, filtering,
 * form editing, saving and deleting. muatDaftarJenis reads every record, including deleted ones,
 * plus active barang counts keyed by jenis kode, then refreshFilteredList runs them through
 * saringDanUrutJenis into filteredJenis. selectJenis fills the form fields and resetForm clears
 * them. saveJenis and deleteJenis write through the repository, reset the form, reload the list
 * and then launch a master sync in scope, while simpanJenis and hapusJenis are non-suspend
 * wrappers that run them in scope.
 */
package snr.keikopos.feature.master.controller

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.master.jenisUntukKode
import snr.keikopos.feature.master.kodeMasterBisaDicek
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.JenisModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.JenisRepository
import snr.keikopos.shared.repository.KodeSudahDipakaiException
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils

// ============================================================================
// CONTROLLER JENIS
// ============================================================================
class JenisController(
    val repositorySwitcher: RepositorySwitcher,
    val sessionManager: SessionManager,
    val scope: CoroutineScope,
    initialKode: String? = null,
    initialNama: String? = null
) {
    /**
     * Both repositories are read from repositorySwitcher once, when the controller is constructed.
     */
    val jenisRepo: JenisRepository = repositorySwitcher.jenisRepository
    val barangRepo: BarangRepository = repositorySwitcher.barangRepository

    /**
     * listJenis keeps tombstoned records too; filteredJenis changes only through
     * refreshFilteredList, so edits to the search or sort fields show up only after that call.
     */
    var listJenis by mutableStateOf<List<JenisModel>>(emptyList())
    var filteredJenis by mutableStateOf<List<JenisModel>>(emptyList())
    /**
     * Maps a jenis kode to the number of non-deleted barang using it; it keeps its previous value
     * if counting fails.
     */
    var barangCountMap by mutableStateOf<Map<String, Int>>(emptyMap())

    var searchJenisText by mutableStateOf("")
    var tampilTerhapus by mutableStateOf(false)
    /**
     * "kode", "count" and "jumlahBarang" pick those sorts; any other value sorts by nama.
     */
    var urutKey by mutableStateOf("nama")
    var urutNaik by mutableStateOf(true)

    /**
     * The initial item has an empty id, so saveJenis gives it a new UUID unless isEdit is set.
     */
    var jenisItem by mutableStateOf(JenisModel("", initialKode ?: "", initialNama ?: ""))
    var isEdit by mutableStateOf(false)

    var idJenisForm by mutableStateOf<String?>(null)
    var kodeAwal by mutableStateOf("")
    /**
     * Holds the conflict raised by the last saveJenis; selectJenis and resetForm clear it.
     */
    var kodeBentrok by mutableStateOf<KodeSudahDipakaiException?>(null)

    var showDeleteConfirm by mutableStateOf(false)

    // Jumlah barang aktif untuk kode Jenis
    fun jumlahBarang(kode: String): Int {
        // A blank kode returns 0 without a map lookup.
        if (kode.isBlank()) return 0
        return barangCountMap[kode] ?: 0
    }

    suspend fun muatDaftarJenis() {
        try {
            // If this read throws, the outer catch leaves every list unchanged and
            // refreshFilteredList is skipped.
            listJenis = jenisRepo.getJenisListTermasukTerhapus()
            try {
                val rawBarang = barangRepo.getVBarangListSemua()
                // Active barang with jenis "A", "A", "B" plus a deleted "A" give {"A": 2, "B": 1};
                // null or blank jenis is filtered out first, so the !! below never meets null.
                barangCountMap = rawBarang
                    .filter { it.isDeleted == 0 && !it.jenis.isNullOrBlank() }
                    .groupingBy { it.jenis!! }
                    .eachCount()
            } catch (e: Exception) {
                // A counting failure keeps the old counts and still refreshes the list.
                println("Error menghitung barang per jenis: ${e.message}")
            }
            refreshFilteredList()
        } catch (e: Exception) {
            println("Error loading Jenis: ${e.message}")
        }
    }

    fun refreshFilteredList() {
        filteredJenis = saringDanUrutJenis(
            listJenis = listJenis,
            searchQuery = searchJenisText,
            urutKey = urutKey,
            urutNaik = urutNaik,
            tampilTerhapus = tampilTerhapus,
            barangCountMap = barangCountMap
        )
    }

    fun selectJenis(item: JenisModel) {
        jenisItem = item
        idJenisForm = item.id
        kodeAwal = item.kode
        isEdit = true
        kodeBentrok = null
    }

    fun resetForm() {
        isEdit = false
        idJenisForm = null
        kodeAwal = ""
        kodeBentrok = null
        jenisItem = JenisModel("", "", "")
    }

    // Autofill berdasarkan kode (Enter)
    suspend fun enterKodeJenis() {
        val kodeBersih = jenisItem.kode.trim()
        val found = try {
            // Only the already loaded listJenis is searched, passed as the single source list.
            val historisCandidates = listOf(listJenis)
            jenisUntukKode(
                listSumber = historisCandidates,
                kode = kodeBersih,
                idSekarang = idJenisForm
            )
        } catch (e: Exception) {
            println("Error mencari Jenis: ${e.message}")
            null
        }
        if (found != null) {
            // A match switches the form into edit mode for that stored record.
            selectJenis(found)
        } else {
            val kodeSiapCek = kodeMasterBisaDicek(kodeBersih)
            if (kodeSiapCek) {
                // With no match and a checkable kode, the form is detached from its previous
                // record id, while isEdit and jenisItem are left as they are.
                idJenisForm = null
            }
        }
    }

    suspend fun saveJenis(
        onPesan: (suspend (teks: String, level: ToastLevel) -> Unit)? = null,
        onResult: ((JenisModel) -> Unit)? = null
    ): Boolean {
        return try {
            val currentUserId = sessionManager.userId
            // The session is checked before the kode, so a missing user reports only the session
            // warning.
            if (currentUserId.isNullOrEmpty()) {
                onPesan?.invoke("Sesi tidak valid", ToastLevel.Warning)
                false
            } else if (jenisItem.kode.isBlank()) {
                onPesan?.invoke("Kode tidak boleh kosong", ToastLevel.Warning)
                false
            } else {
                val now = DateTimeUtils.getCurrentDateTimeString()

                // The id is kept only when editing with a non-blank id, otherwise a new UUID is
                // used; created is kept likewise or set to now, and updated is always now.
                val finalItem = jenisItem.copy(
                    id = if (isEdit && jenisItem.id.isNotBlank()) jenisItem.id else UUID.randomUUID().toString(),
                    created = if (isEdit && !jenisItem.created.isNullOrBlank()) jenisItem.created else now,
                    updated = now
                )

                jenisRepo.saveJenis(finalItem)
                val pesan = if (isEdit) "Data berhasil diupdate" else "Data berhasil disimpan"
                onPesan?.invoke(pesan, ToastLevel.Success)

                // The saved item is kept here because resetForm replaces jenisItem on the next
                // line.
                val savedItem = finalItem
                resetForm()
                muatDaftarJenis()

                // Sync and onResult run after saveJenis has already returned true; onResult is
                // called on the Main dispatcher once triggerMasterSync returns.
                scope.launch {
                    BackgroundSyncManager.triggerMasterSync()
                    onResult?.let {
                        withContext(Dispatchers.Main) {
                            it.invoke(savedItem)
                        }
                    }
                }
                true
            }
        } catch (e: KodeSudahDipakaiException) {
            // The form is not reset on a conflict, so the message quotes the kode still in the
            // form.
            kodeBentrok = e
            onPesan?.invoke("Kode '${jenisItem.kode}' sudah dipakai", ToastLevel.Warning)
            false
        } catch (e: Exception) {
            println("Error Save Jenis: ${e.message}")
            onPesan?.invoke("Error Save: ${e.message}", ToastLevel.Danger)
            false
        }
    }

    suspend fun deleteJenis(onPesan: (suspend (teks: String, level: ToastLevel) -> Unit)? = null): Boolean {
        return try {
            // Outside edit mode, or without an id, nothing is deleted and false is returned with
            // no message.
            if (isEdit && jenisItem.id.isNotBlank()) {
                jenisRepo.deleteJenis(jenisItem.id)
                onPesan?.invoke("Data berhasil dihapus", ToastLevel.Success)
                resetForm()
                muatDaftarJenis()

                scope.launch {
                    BackgroundSyncManager.triggerMasterSync()
                }
                true
            } else {
                false
            }
        } catch (e: Exception) {
            println("Error Delete Jenis: ${e.message}")
            onPesan?.invoke("Error Delete: ${e.message}", ToastLevel.Danger)
            false
        }
    }

    // Versi non-suspend: dijalankan di scope controller, pesan ke konsol bila onPesan kosong
    fun simpanJenis(
        onPesan: (suspend (teks: String, level: ToastLevel) -> Unit)? = null,
        onResult: ((JenisModel) -> Unit)? = null
    ) {
        // Returns at once and drops saveJenis's Boolean; without onPesan, messages go to the
        // console.
        scope.launch {
            saveJenis(
                onPesan = onPesan ?: { pesan, _ -> println("[SimpanJenis] $pesan") },
                onResult = onResult
            )
        }
    }

    fun hapusJenis(
        onPesan: (suspend (teks: String, level: ToastLevel) -> Unit)? = null
    ) {
        scope.launch {
            deleteJenis(
                onPesan = onPesan ?: { pesan, _ -> println("[HapusJenis] $pesan") }
            )
        }
    }

    fun pilihJenis(item: JenisModel) = selectJenis(item)

    fun toggleTampilTerhapus(aktif: Boolean) {
        tampilTerhapus = aktif
        // Toggling reloads both repositories before refiltering, not only the filter.
        scope.launch {
            muatDaftarJenis()
        }
    }
}

/**
 * Filters and sorts without touching controller state: deleted records are dropped unless
 * tampilTerhapus, then the search is applied, then a sort, then the direction.
 */
fun saringDanUrutJenis(
    listJenis: List<JenisModel>,
    searchQuery: String,
    urutKey: String,
    urutNaik: Boolean,
    tampilTerhapus: Boolean = false,
    barangCountMap: Map<String, Int> = emptyMap()
): List<JenisModel> {
    // Tahap Tombstone (sembunyikan yang terhapus kecuali diminta)
    var result = if (!tampilTerhapus) listJenis.filter { it.isDeleted == 0 } else listJenis

    // Tahap Search (kode dan nama)
    if (searchQuery.isNotBlank()) {
        result = result.filter {
            // Case-insensitive match on kode or nama; a null nama never matches.
            it.kode.contains(searchQuery, true) ||
            (it.nama?.contains(searchQuery, true) == true)
        }
    }

    // Sorting (menggunakan barangCountMap untuk hitungan barang per jenis)
    result = when (urutKey) {
        "kode" -> result.sortedBy { it.kode.lowercase() }
        "count", "jumlahBarang" -> result.sortedBy { barangCountMap[it.kode] ?: 0 }
        else -> result.sortedBy { it.nama?.lowercase() ?: "" }
    }

    // Terapkan Arah (Naik = asc, Turun = desc)
    if (!urutNaik) {
        // Descending order reverses the whole sorted list, so ties also swap; kode sort of "a",
        // "b", "c" becomes "c", "b", "a".
        result = result.reversed()
    }

    return result
}
