/*
 * Keeps the state of a screen for EDC bank accounts, which are chart-of-accounts entries under
 * header 111102, and runs their load, filter, form, save and delete flows. muatData reads all
 * accounts, derives listEDC from the undeleted ones under that header, rebuilds filteredEDC and
 * suggests a suffix for an empty form. The form edits edcItem, whose account number is the 111102
 * prefix plus edcSuffix. simpanEDC writes the EDC record and then the matching account, and
 * hapusEDC deletes both. After either one succeeds, the form is reset, the list reloaded and a
 * master sync triggered.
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
import snr.keikopos.feature.master.edcUntukKode
import snr.keikopos.feature.master.kodeMasterBisaDicek
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.EDCModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.AkunMasihDipakaiException
import snr.keikopos.shared.repository.CoARepository
import snr.keikopos.shared.repository.EDCRepository
import snr.keikopos.shared.repository.RepositorySwitcher

/**
 * All loads, saves and deletes run in scope. When onShowToast is null, messages are dropped.
 */
class EDCController(
    val repositorySwitcher: RepositorySwitcher,
    val sessionManager: SessionManager,
    val scope: CoroutineScope,
    val onShowToast: ((String, ToastLevel) -> Unit)? = null
) {
    /**
     * Both repositories are read once at construction, so a later change in the switcher is not
     * seen here.
     */
    val edcRepo: EDCRepository = repositorySwitcher.edcRepository
    val coARepo: CoARepository = repositorySwitcher.coARepository

    // --- STATE LISTS ---
    var allAkun by mutableStateOf<List<AkunEntity>>(emptyList())
    /**
     * The digits after 111102 in the account number. Blank means no suggestion has been made yet,
     * which muatData checks.
     */
    var edcSuffix by mutableStateOf("")
    var listEDC by mutableStateOf<List<EDCModel>>(emptyList())
    var filteredEDC by mutableStateOf<List<EDCModel>>(emptyList())

    // --- FORM STATE ---
    var searchText by mutableStateOf("")
    /**
     * "noAccount" sorts by account number, and any other value sorts by bank name.
     */
    var urutKey by mutableStateOf("bank")
    var urutNaik by mutableStateOf(true)

    var edcItem by mutableStateOf(EDCModel(id = "", noAccount = ""))
    var isEdit by mutableStateOf(false)
    /**
     * The id of the record loaded into the form, or null for a new record. It is passed to
     * edcUntukKode.
     */
    var idEdcForm by mutableStateOf<String?>(null)
    var showDeleteConfirm by mutableStateOf(false)
    var isProcessing by mutableStateOf(false)

    /**
     * Parses the part after 111102 of each undeleted matching code, skipping non-numeric rests,
     * and returns the maximum plus one, padded to four digits. For example, 1110021003 and
     * 1110021007 give 1008, and no matches give 1001. padStart never truncates, so 9999 yields
     * 10000.
     */
    fun computeNextSuffix(): String {
        val headerPrefix = "111102"
        val existingSuffixes = allAkun
            .filter { it.kodeAkun.startsWith(headerPrefix) && it.isDeleted == 0 }
            .mapNotNull { it.kodeAkun.drop(headerPrefix.length).toIntOrNull() }

        val maxSuffix = existingSuffixes.maxOrNull() ?: 1000
        return (maxSuffix + 1).toString().padStart(4, '0')
    }

    fun muatData() {
        scope.launch {
            try {
                // first() takes a one-time snapshot of the flow, not a subscription.
                allAkun = coARepo.getAllAkun().first()
                // Both id and noAccount take the account code, and bank takes the account name.
                listEDC = allAkun
                    .filter { it.headerId == 111102 && it.isDeleted == 0 }
                    .map { akun ->
                        EDCModel(
                            id = akun.kodeAkun,
                            noAccount = akun.kodeAkun,
                            bank = akun.nama,
                            rowVersion = akun.rowVersion,
                        )
                    }
                refreshFilteredList()

                // A suffix is suggested only for a new record without one, so a loaded or typed
                // suffix is kept.
                if (!isEdit && edcSuffix.isBlank()) {
                    edcSuffix = computeNextSuffix()
                    edcItem = edcItem.copy(noAccount = "111102$edcSuffix")
                }

            } catch (e: Exception) {
                println("Error loading EDC: ${e.message}")
                onShowToast?.invoke("Gagal memuat data EDC: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    /**
     * filteredEDC is not derived automatically, so this must run after any change to searchText,
     * urutKey, urutNaik or listEDC. A null bank never matches the search.
     */
    fun refreshFilteredList() {
        var hasil = listEDC
        val q = searchText.trim()

        if (q.isNotBlank()) {
            hasil = hasil.filter {
                it.noAccount.contains(q, ignoreCase = true) ||
                it.bank?.contains(q, ignoreCase = true) == true
            }
        }

        hasil = if (urutKey == "noAccount") {
            hasil.sortedBy { it.noAccount.lowercase() }
        } else {
            hasil.sortedBy { (it.bank ?: "").lowercase() }
        }
        filteredEDC = if (urutNaik) hasil else hasil.reversed()
    }

    fun ubahUrutan(key: String) {
        // Choosing the same key again flips the direction, and a new key starts ascending.
        if (urutKey == key) urutNaik = !urutNaik
        else {
            urutKey = key
            urutNaik = true
        }
        refreshFilteredList()
    }

    fun ubahSuffix(newValue: String) {
        // Rejected input leaves the state unchanged. An empty string passes, giving the account
        // number 111102.
        if (newValue.length <= 4 && newValue.all { it.isDigit() }) {
            edcSuffix = newValue
            edcItem = edcItem.copy(noAccount = "111102$newValue")
        }
    }

    fun terapkanEdcKeForm(item: EDCModel) {
        edcItem = item
        idEdcForm = item.id
        isEdit = true
        // Codes without the prefix are shown whole as the suffix.
        edcSuffix = if (item.noAccount.startsWith("111102")) item.noAccount.drop(6) else item.noAccount
    }

    fun enterKodeEdc() {
        val kodeBersih = edcItem.noAccount.trim()
        val hasil = try {
            // Any exception from the lookup counts as no match.
            edcUntukKode(listOf(listEDC), kodeBersih, idEdcForm)
        } catch (e: Exception) {
            println("Error mencari EDC: ${e.message}")
            null
        }

        // A match opens that record for editing. Otherwise, if kodeMasterBisaDicek accepts the
        // code, the form id is cleared and the form is treated as new.
        if (hasil != null) terapkanEdcKeForm(hasil)
        else if (kodeMasterBisaDicek(kodeBersih)) idEdcForm = null
    }

    fun resetForm() {
        isEdit = false
        idEdcForm = null
        edcSuffix = computeNextSuffix()
        edcItem = EDCModel(id = "", noAccount = "111102$edcSuffix")
    }

    fun simpanEDC(onSuccess: (() -> Unit)? = null) {
        scope.launch {
            try {
                val currentUserId = sessionManager.userId
                // The checks run in order: session, suffix, then bank name. Each failure returns
                // before isProcessing is set.
                if (currentUserId.isNullOrEmpty()) {
                    onShowToast?.invoke("Sesi tidak valid", ToastLevel.Warning)
                    return@launch
                }

                if (edcSuffix.isBlank()) {
                    onShowToast?.invoke("Suffix tidak boleh kosong", ToastLevel.Warning)
                    return@launch
                }
                if (edcItem.bank.isNullOrBlank()) {
                    onShowToast?.invoke("Nama Bank tidak boleh kosong", ToastLevel.Warning)
                    return@launch
                }

                isProcessing = true
                // Edits keep their id. New records take their account number as id, as the listed rows do.
                val finalItem = edcItem.copy(
                    id = if (isEdit) edcItem.id else edcItem.noAccount
                )

                edcRepo.saveEDC(finalItem)

                // Sinkronisasi ke CoA
                try {
                    // The account goes under header 111102 and is named after the bank, falling
                    // back to the account number.
                    coARepo.saveAkun(
                        AkunEntity(
                            finalItem.noAccount,
                            111102,
                            finalItem.bank ?: finalItem.noAccount,
                            "Debet",
                            0.0,
                            0,
                            0,
                        )
                    )
                } catch (e: Exception) {
                    println("Error saving to CoA: ${e.message}")
                    // The rethrow sends an account failure to the outer catch, which reports it as
                    // a save error.
                    throw e
                }

                onShowToast?.invoke(
                    if (isEdit) "Data berhasil diupdate" else "Data berhasil disimpan",
                    ToastLevel.Success
                )
                // Read again, so resetForm suggests the suffix after the account just saved.
                allAkun = coARepo.getAllAkun().first()
                // Resetting first makes isEdit false and fills the suffix, so muatData does not
                // suggest it again.
                resetForm()
                // muatData launches its own coroutine, so onSuccess can run before the list is
                // reloaded.
                muatData()
                BackgroundSyncManager.triggerMasterSync()
                onSuccess?.invoke()
            } catch (e: Exception) {
                onShowToast?.invoke("Error Save: ${e.message}", ToastLevel.Danger)
            } finally {
                // This also runs after the early returns, where isProcessing was never set.
                isProcessing = false
            }
        }
    }

    fun hapusEDC(onSuccess: (() -> Unit)? = null) {
        // Deleting applies only to a record loaded into the form.
        if (!isEdit) return
        scope.launch {
            try {
                isProcessing = true
                edcRepo.deleteEDC(edcItem.id)
                var relationNotice: String? = null
                try {
                    // If the account is still in use, it is kept and the delete still reports
                    // success with that notice. Any other failure reaches the outer catch after
                    // the EDC record has already been deleted.
                    coARepo.deleteAkun(edcItem.noAccount)
                } catch (e: AkunMasihDipakaiException) {
                    relationNotice = e.message
                }
                onShowToast?.invoke(
                    if (relationNotice == null) {
                        "Data berhasil dihapus"
                    } else {
                        "Data berhasil dihapus. Akun CoA dipertahankan: $relationNotice"
                    },
                    ToastLevel.Success
                )
                resetForm()
                muatData()
                BackgroundSyncManager.triggerMasterSync()
                onSuccess?.invoke()
            } catch (e: Exception) {
                onShowToast?.invoke("Error Delete: ${e.message}", ToastLevel.Danger)
            } finally {
                isProcessing = false
            }
        }
    }
}
