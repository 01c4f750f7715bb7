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

    var filteredHakAkses by mutableStateOf<List<HakAksesModel>>(emptyList())

    /**
     * Not automatic; call after changing the list, query or sort settings.
     */
    fun refreshFilteredList() {
        filteredHakAkses = saringDanUrutHakAkses(listHakAkses, searchQuery, urutKey, urutNaik)
    }

    /**
     * The level is set before the snackbar is shown. With no host state, only the level changes.
     */
    fun showToast(message: String, level: ToastLevel = ToastLevel.Info) {
        toastLevel = level
        scope.launch {
            snackbarHostState?.showSnackbar(message)
        }
    }

    // State Filter & Sort
    var searchQuery by mutableStateOf("")
    var urutKey by mutableStateOf("level")
    var urutNaik by mutableStateOf(true)

    // State Selection & Editing
    var selectedLevel by mutableStateOf("") // Level yang dipilih
    var newLevel by mutableStateOf("")
    var currentHakAkses by mutableStateOf(HakAksesModel("", ""))

    // State UI Controls
    var isNewRole by mutableStateOf(false)
    var isProcessing by mutableStateOf(false)
    var showDeleteConfirm by mutableStateOf(false)
    /**
     * first() throws if DEFAULT_PERMISSION_CATEGORIES is empty, failing construction.
     */
    var activeCategoryKey by mutableStateOf(DEFAULT_PERMISSION_CATEGORIES.first().key)
    var toastLevel by mutableStateOf(ToastLevel.Info)

    // --- LOAD DATA ---
    fun loadData() {
        scope.launch {
            try {
                // Repository work runs on Dispatchers.Default, and the result is assigned back on
                // the scope's context.
                val result = withContext(Dispatchers.Default) {
                    hakAksesRepo.getAllHakAkses()
                }
                listHakAkses = result
                refreshFilteredList()

                // With nothing selected, the first role is picked. Otherwise the selection is
                // refreshed by level, falling back to the first role, or to a blank model when the
                // list is empty.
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
                // On failure the previous list and selection are kept; the error is only printed.
                println("Error loading Hak Akses: ${e.message}")
            }
        }
    }

    /**
     * Reloads only the list, leaving the selection and any unsaved edits in currentHakAkses
     * untouched.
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
        selectedLevel = item.level
        currentHakAkses = item
        newLevel = ""
        isNewRole = false
    }

    fun prepareNewRole() {
        selectedLevel = ""
        newLevel = ""
        // Buat objek kosong tapi valid
        currentHakAkses = HakAksesModel("", "")
        isNewRole = true
    }

    fun togglePermission(key: String, checked: Boolean) {
        currentHakAkses = currentHakAkses.togglePermission(key, checked)
    }

    /**
     * Toggles are applied to a local copy and assigned once, so observers see a single state
     * change.
     */
    fun toggleAllInCategory(category: PermissionCategory, checked: Boolean) {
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
                // Validation returns before isProcessing is set, so these early exits never show a
                // busy state.
                if (sessionManager.getUserId().isNullOrEmpty()) {
                    showToast("Sesi tidak valid", ToastLevel.Warning)
                    onError?.invoke("Sesi tidak valid")
                    return@launch
                }

                if (selectedLevel.isBlank() && newLevel.isBlank()) {
                    showToast("Pilih level atau masukkan level baru", ToastLevel.Warning)
                    onError?.invoke("Pilih level atau masukkan level baru")
                    return@launch
                }

                isProcessing = true

                // Logic Penentuan ID & Level
                val isLikelyNew = isNewRole || newLevel.isNotBlank()
                val finalLevel = if (newLevel.isNotBlank()) newLevel else selectedLevel
                // A new id is generated when creating a role or when a new level name is typed,
                // even while an existing role is open. Otherwise the current id is kept so the
                // repository updates that record. copy() keeps the current permissions either way.
                val finalId = if (isLikelyNew) UUID.randomUUID().toString() else currentHakAkses.id

                val finalItem = currentHakAkses.copy(id = finalId, level = finalLevel)

                withContext(Dispatchers.Default) {
                    hakAksesRepo.saveHakAkses(finalItem)
                }

                val successMessage =
                    if (isLikelyNew) "Hak Akses baru berhasil disimpan" else "Hak Akses berhasil diupdate"
                showToast(successMessage, ToastLevel.Success)

                // Reset State & Reload
                if (isLikelyNew) {
                    // Set before loadData so the reload reselects the saved item by its level
                    // name.
                    selectedLevel = finalLevel // Switch selection ke item baru
                    newLevel = ""
                    isNewRole = false
                }
                // loadData launches its own coroutine and returns at once, so onSuccess runs and
                // isProcessing is cleared before the reloaded list arrives.
                loadData()

                BackgroundSyncManager.triggerMasterSync()
                onSuccess?.invoke()

            } catch (e: Exception) {
                println("Error Save Hak Akses: ${e.message}")
                showToast("Error Save: ${e.message}", ToastLevel.Danger)
                onError?.invoke(e.message ?: "Unknown error")
            } finally {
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

            if (!isExisting) {
                showToast("Pilih dulu level yang mau dihapus.", ToastLevel.Warning)
                onError?.invoke("Pilih dulu level yang mau dihapus.")
                return@launch
            }

            // The last remaining level is never deleted. The count comes from the most recent
            // load, not a fresh query.
            if (listHakAkses.size <= 1) {
                showToast("Hanya ada 1 Level Akses. Tidak bisa dihapus.", ToastLevel.Warning)
                onError?.invoke("Hanya ada 1 Level Akses. Tidak bisa dihapus.")
                return@launch
            }

            try {
                isProcessing = true

                withContext(Dispatchers.Default) {
                    hakAksesRepo.deleteHakAkses(currentHakAkses.id)
                }

                showToast("Hak Akses berhasil dihapus", ToastLevel.Success)

                // Reset State
                selectedLevel = ""
                // Clearing the selection makes the following loadData pick the first role.
                currentHakAkses = HakAksesModel("", "")
                isNewRole = false

                BackgroundSyncManager.triggerMasterSync()
                loadData()
                onSuccess?.invoke()

            } catch (e: Exception) {
                println("Error Delete Hak Akses: ${e.message}")
                showToast("Error Delete: ${e.message}", ToastLevel.Danger)
                onError?.invoke(e.message ?: "Unknown error")
            } finally {
                isProcessing = false
            }
        }
    }
}
