/*
 * Manages the state of a cost master form and list, where each cost is a chart-of-accounts entry
 * whose header belongs to a group with categoryId 5. muatData loads groups, headers and accounts
 * into Compose state, builds listBiaya, and then derives filteredBiaya from the search text and
 * sort settings. The account code is the chosen header's id followed by a suffix of up to four
 * digits. Picking a header or resetting the form suggests the next free suffix. Saving writes to
 * the cost table and then the account table. Deleting removes the cost row and tries to remove its
 * account.
 */
package snr.keikopos.feature.master.controller

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunHeaderEntity
import snr.keikopos.feature.master.biayaUntukKode
import snr.keikopos.feature.master.kodeMasterBisaDicek
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BiayaModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.AkunMasihDipakaiException
import snr.keikopos.shared.repository.BiayaRepository
import snr.keikopos.shared.repository.CoARepository
import snr.keikopos.shared.repository.RepositorySwitcher

/**
 * All state is Compose mutable state and is written from coroutines launched in scope, so the UI
 * recomposes on each change; onShowToast may be null, and then messages are dropped.
 */
class BiayaController(
    val repositorySwitcher: RepositorySwitcher,
    val sessionManager: SessionManager,
    val scope: CoroutineScope,
    initialKode: String? = null,
    initialNama: String? = null,
    val onShowToast: ((String, ToastLevel) -> Unit)? = null
) {
    val biayaRepo: BiayaRepository = repositorySwitcher.biayaRepository
    val coARepo: CoARepository = repositorySwitcher.coARepository

    /**
     * Holds every account as returned by the repository, deleted ones included; callers filter on
     * isDeleted themselves.
     */
    var allAkun by mutableStateOf<List<AkunEntity>>(emptyList())
    var biayaHeaders by mutableStateOf<List<AkunHeaderEntity>>(emptyList())
    var selectedHeader by mutableStateOf<AkunHeaderEntity?>(null)

    // Suffix pengguna untuk Kode Biaya (4 digit). Kode akhir = prefix kelompok + suffix.
    var kodeSuffix by mutableStateOf("")

    var listBiaya by mutableStateOf<List<BiayaModel>>(emptyList())
    var filteredBiaya by mutableStateOf<List<BiayaModel>>(emptyList())
    var searchText by mutableStateOf("")

    var urutKey by mutableStateOf("kode")
    var urutNaik by mutableStateOf(true)

    var biayaItem by mutableStateOf(BiayaModel(id = "", kode = initialKode ?: "", nama = initialNama ?: ""))
    var isEdit by mutableStateOf(false)
    /**
     * Id of the cost row loaded into the form; enterKodeBiaya passes it to biayaUntukKode and
     * clears it for a new code.
     */
    var idBiayaForm by mutableStateOf<String?>(null)
    var showDeleteConfirm by mutableStateOf(false)
    var isLoading by mutableStateOf(false)

    // Header biaya dari item daftar Biaya.
    fun headerUntukBiaya(item: BiayaModel): AkunHeaderEntity? {
        // Three lookups in order: the header of the matching account, then the first six
        // characters read as a header id, then any header whose id is a prefix of the code.
        // Example: code 5101011004 with no matching account gives take(6) = 510101, which matches
        // a header with that id.
        val akun = allAkun.firstOrNull { it.kodeAkun == item.kode }
        if (akun != null) {
            biayaHeaders.firstOrNull { it.id == akun.headerId }?.let { return it }
        }

        val prefix = item.kode.take(6).toIntOrNull()
        if (prefix != null) {
            biayaHeaders.firstOrNull { it.id == prefix }?.let { return it }
        }

        return biayaHeaders.firstOrNull { item.kode.startsWith(it.id.toString()) }
    }

    fun namaKelompokUntukBiaya(item: BiayaModel): String {
        val header = headerUntukBiaya(item)
        return header?.let { "${it.id} - ${it.nama}" } ?: "-"
    }

    // Kode akhir = prefix kelompok + suffix 4 digit dari user.
    // Kalau masih kosong, saran berikutnya adalah 1001.
    fun computeNextSuffix(headerId: Int): String {
        val prefix = headerId.toString()
        // Only live accounts under this prefix count, and the suffix is the rest of the code read
        // as a number. Codes 5101011001 and 5101011003 under header 510101 give a max of 1003, so
        // the result is "1004". With none, 1000 + 1 gives "1001". A max of 7 would be padded to
        // "0008".
        val maxSuffix = allAkun
            .filter { it.kodeAkun.startsWith(prefix) && it.isDeleted == 0 }
            .mapNotNull { it.kodeAkun.drop(prefix.length).toIntOrNull() }
            .maxOrNull() ?: 1000
        return (maxSuffix + 1).toString().padStart(4, '0')
    }

    fun muatData() {
        scope.launch {
            isLoading = true
            try {
                val groups = coARepo.getAllGroups().first()
                // Headers must be loaded before the accounts are filtered, because listBiaya keeps
                // only accounts whose headerId is in biayaHeaderIds.
                val biayaGroupIds = groups.filter { it.categoryId == 5 }.map { it.id }.toSet()

                biayaHeaders = coARepo.getAllHeaders().first()
                    .filter { it.groupId in biayaGroupIds }
                    .sortedBy { it.id }

                val biayaHeaderIds = biayaHeaders.map { it.id }.toSet()
                allAkun = coARepo.getAllAkun().first()

                // Daftar biaya diambil dari seluruh akun CoA yang headernya masuk grup Biaya.
                listBiaya = allAkun
                    .filter { it.headerId in biayaHeaderIds && it.isDeleted == 0 }
                    .map { BiayaModel(kode = it.kodeAkun, id = it.kodeAkun, nama = it.nama, rowVersion = it.rowVersion) }

                refreshFilteredList()

                // A first header is auto-selected only for a new entry with no header chosen yet,
                // so a form being edited or a user's earlier choice is not overwritten.
                if (!isEdit && selectedHeader == null && biayaHeaders.isNotEmpty()) {
                    pilihHeader(biayaHeaders.first())
                }
            } catch (e: Exception) {
                // Any failure is reported as a toast, and isLoading is cleared in finally either
                // way.
                println("Error loading Biaya: ${e.message}")
                onShowToast?.invoke("Error Load: ${e.message}", ToastLevel.Danger)
            } finally {
                isLoading = false
            }
        }
    }

    fun refreshFilteredList() {
        val keyword = searchText.trim()
        // A blank keyword keeps every row. Otherwise a row matches on its code, its name, or its
        // "id - name" group label, with case ignored.
        val filtered = if (keyword.isBlank()) listBiaya else listBiaya.filter {
            it.kode.contains(keyword, ignoreCase = true) ||
                    (it.nama?.contains(keyword, ignoreCase = true) == true) ||
                    namaKelompokUntukBiaya(it).contains(keyword, ignoreCase = true)
        }
        // Any key other than "nama" or "kelompok" sorts by code. Descending order is made by
        // reversing the ascending result.
        val sorted = when (urutKey) {
            "nama" -> filtered.sortedBy { it.nama?.lowercase() ?: "" }
            "kelompok" -> filtered.sortedBy { namaKelompokUntukBiaya(it).lowercase() }
            else -> filtered.sortedBy { it.kode.lowercase() }
        }
        filteredBiaya = if (urutNaik) sorted else sorted.reversed()
    }

    fun ubahUrutan(key: String) {
        // Clicking the active column flips the direction. A new column always starts ascending.
        if (urutKey == key) urutNaik = !urutNaik else {
            urutKey = key
            urutNaik = true
        }
        refreshFilteredList()
    }

    fun pilihHeader(header: AkunHeaderEntity) {
        selectedHeader = header
        // In edit mode the existing code is kept, and only the selected header changes.
        if (!isEdit) {
            val next = computeNextSuffix(header.id)
            kodeSuffix = next
            biayaItem = biayaItem.copy(kode = "${header.id}$next")
        }
    }

    // Validasi: hanya angka, panjang suffix maksimal 4 digit
    fun ubahSuffix(newValue: String) {
        // Input that is longer than four characters or has a non-digit is ignored without a
        // message. An empty string passes, so the code becomes just the prefix, or empty when no
        // header is selected.
        if (newValue.length <= 4 && newValue.all { it.isDigit() }) {
            kodeSuffix = newValue
            val prefix = selectedHeader?.id?.toString().orEmpty()
            biayaItem = biayaItem.copy(kode = "$prefix$newValue")
        }
    }

    fun terapkanBiayaKeForm(item: BiayaModel) {
        biayaItem = item
        idBiayaForm = item.id
        isEdit = true
        selectedHeader = headerUntukBiaya(item)
        selectedHeader?.let { header ->
            // Suffix diambil dari kode tanpa prefix header.
            kodeSuffix = item.kode.drop(header.id.toString().length)
        } ?: run {
            // With no header found by headerUntukBiaya, the code is split at a fixed six
            // characters. selectedHeader may remain null if no header has that id.
            val prefixLen = 6
            val prefix = item.kode.take(prefixLen).toIntOrNull()
            selectedHeader = biayaHeaders.firstOrNull { it.id == prefix }
            kodeSuffix = item.kode.drop(prefixLen)
        }
    }

    fun enterKodeBiaya() {
        val kodeInput = biayaItem.kode.trim()

        // A lookup failure is treated as no match, so typing a code never throws.
        val ketemu = try {
            biayaUntukKode(listOf(listBiaya), kodeInput, idBiayaForm)
        } catch (e: Exception) {
            println("Error mencari Biaya: ${e.message}")
            null
        }

        // A found code switches the form into edit mode for that row. An unknown code that passes
        // kodeMasterBisaDicek clears idBiayaForm, while the typed code and name stay in place.
        if (ketemu != null) {
            terapkanBiayaKeForm(ketemu)
        } else if (kodeMasterBisaDicek(kodeInput)) {
            idBiayaForm = null
        }
    }

    fun resetForm() {
        isEdit = false
        idBiayaForm = null
        biayaItem = BiayaModel(id = "", kode = "")
        // The selected header survives a reset, so the next entry is suggested under the same
        // header.
        val header = selectedHeader
        if (header != null) {
            val next = computeNextSuffix(header.id)
            kodeSuffix = next
            biayaItem = biayaItem.copy(kode = "${header.id}$next")
        } else kodeSuffix = ""
    }

    fun simpanBiaya(onSuccess: (() -> Unit)? = null) {
        scope.launch {
            try {
                val uid = sessionManager.userId

                // Validation stops the coroutine before anything is written. Only a blank code or
                // name is rejected here.
                if (uid.isNullOrEmpty()) {
                    onShowToast?.invoke("Sesi tidak valid", ToastLevel.Warning)
                    return@launch
                }

                if (biayaItem.kode.isBlank()) {
                    onShowToast?.invoke("Kode tidak boleh kosong", ToastLevel.Warning)
                    return@launch
                }
                if (biayaItem.nama.isNullOrBlank()) {
                    onShowToast?.invoke("Nama tidak boleh kosong", ToastLevel.Warning)
                    return@launch
                }

                // New items take their account code as id, as the listed rows do. Edits keep their id.
                val finalItem = biayaItem.copy(
                    id = if (isEdit) biayaItem.id else biayaItem.kode
                )

                // 1. Simpan ke tabel Biaya luar
                biayaRepo.saveBiaya(finalItem)

                // 2. Simpan ke tabel CoA (Akun)
                try {
                    // With no header selected, headerId falls back to 0, and a missing name falls
                    // back to the code. A failure here is only printed, so the success toast still
                    // follows once the cost row is saved.
                    coARepo.saveAkun(
                        AkunEntity(
                            kodeAkun = finalItem.kode,
                            headerId = selectedHeader?.id ?: 0,
                            nama = finalItem.nama ?: finalItem.kode,
                            normalPost = "Debet",
                            isDeleted = 0,
                            isSynced = 0
                        )
                    )
                } catch (e: Exception) {
                    println("Error saving to CoA: ${e.message}")
                }

                onShowToast?.invoke(
                    if (isEdit) "Data berhasil diupdate" else "Data berhasil disimpan",
                    ToastLevel.Success
                )
                // The toast text above reads isEdit, so it must run before resetForm(), which
                // clears isEdit. The accounts are read again, so it suggests the suffix after the
                // account just saved.
                allAkun = coARepo.getAllAkun().first()
                resetForm()
                // muatData starts its own coroutine, so the list reloads after this method
                // returns. resetForm above runs first and uses the accounts that were just read.
                muatData()
                BackgroundSyncManager.triggerMasterSync()
                onSuccess?.invoke()
            } catch (e: Exception) {
                onShowToast?.invoke("Error Save: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    fun hapusBiaya(onSuccess: (() -> Unit)? = null) {
        // Delete works only on a row loaded into the form, since a new entry has no stored id.
        if (!isEdit) return
        scope.launch {
            try {
                // The cost row is deleted before the account. If deleteAkun fails with any other
                // exception, the outer catch shows an error even though the cost row is already
                // gone.
                biayaRepo.deleteBiaya(biayaItem.id)
                var akunTidakDihapus: String? = null
                try {
                    coARepo.deleteAkun(biayaItem.kode)
                } catch (e: AkunMasihDipakaiException) {
                    // Akun CoA masih dipakai: master Biaya tetap terhapus, akun dipertahankan.
                    akunTidakDihapus = e.message
                }
                if (akunTidakDihapus == null) {
                    onShowToast?.invoke("Data berhasil dihapus", ToastLevel.Success)
                } else {
                    onShowToast?.invoke(
                        "Data berhasil dihapus. Akun CoA dipertahankan: ${akunTidakDihapus}",
                        ToastLevel.Success
                    )
                }
                // The form and list are refreshed the same way as after a save, whether or not the
                // account was kept.
                resetForm()
                muatData()
                BackgroundSyncManager.triggerMasterSync()
                onSuccess?.invoke()
            } catch (e: Exception) {
                onShowToast?.invoke("Error Delete: ${e.message}", ToastLevel.Danger)
            }
        }
    }
}
