/*
 * Holds Compose-observable state for a user master screen and runs loading, selection, search and
 * sort, saving and deleting of users through repositories taken from a RepositorySwitcher.
 * loadData fills listUsers and listHakAkses and then rebuilds filteredUsers through the top-level
 * saringDanUrutUser; sorting, toggling and reloading all rebuild it the same way. pilihUser sets
 * the form fields userItem, idUserForm and isEdit together, and resetForm clears them together.
 * simpanUser and hapusUser read those fields, so a user must be selected before an edit or delete.
 * After a successful write the form resets, the data reloads, and a master sync is launched on
 * scope without being awaited.
 */
package snr.keikopos.feature.master.controller

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.master.kodeMasterBisaDicek
import snr.keikopos.feature.master.userUntukKode
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.HakAksesModel
import snr.keikopos.models.UsersModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.HakAksesRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.UserRepository

class UserController(
    val repositorySwitcher: RepositorySwitcher,
    val sessionManager: SessionManager,
    val scope: CoroutineScope,
    val onShowToast: ((String, ToastLevel) -> Unit)? = null
) {
    /**
     * Both repositories are read once, when the controller is built, and kept as fixed references.
     */
    val userRepo: UserRepository = repositorySwitcher.userRepository
    val hakAksesRepo: HakAksesRepository = repositorySwitcher.hakAksesRepository

    // Data state
    var listUsers by mutableStateOf<List<UsersModel>>(emptyList())
    /**
     * filteredUsers is set only by refreshFilteredList, so changing searchQuery or listUsers
     * directly does not update it until that method is called.
     */
    var filteredUsers by mutableStateOf<List<UsersModel>>(emptyList())
    var listHakAkses by mutableStateOf<List<HakAksesModel>>(emptyList())

    // UI state - search, sort, filter
    var searchQuery by mutableStateOf("")
    /**
     * saringDanUrutUser recognises "userId", "level" and "status"; any other key sorts by
     * userName.
     */
    var urutKey by mutableStateOf("userName")
    var urutNaik by mutableStateOf(true)
    var tampilTerhapus by mutableStateOf(false)

    // Form state
    var userItem by mutableStateOf(UsersModel("", "", "", ""))
    var isEdit by mutableStateOf(false)
    /**
     * This stays null while creating a user and is passed to userUntukKode as the id being edited.
     */
    var idUserForm by mutableStateOf<String?>(null)

    // Process state
    var isProcessing  by mutableStateOf(false)
    var showDeleteConfirm by mutableStateOf(false)
    var showHakAksesSheet by mutableStateOf(false)

    // Refresh filteredUsers helper
    fun refreshFilteredList() {
        filteredUsers = saringDanUrutUser(
            listUsers      = listUsers,
            searchQuery    = searchQuery,
            urutKey        = urutKey,
            urutNaik       = urutNaik,
            tampilTerhapus = tampilTerhapus
        )
    }

    // Load data from the repositories
    suspend fun loadData() {
        try {
            // If getAllUsers throws, the list falls back to active users. If that call also
            // throws, the outer catch only logs, and listUsers and filteredUsers keep their old
            // values.
            listUsers = try {
                userRepo.getAllUsers()
            } catch (e: Exception) {
                userRepo.getActiveUsers()
            }

            listHakAkses = try {
                // Only entries with isDeleted == 0 are kept, and any error leaves the access list
                // empty.
                hakAksesRepo.getAllHakAkses().filter { it.isDeleted == 0 }
            } catch (e: Exception) {
                println("Error loading Hak Akses: ${e.message}")
                emptyList()
            }
            // Apply filter/sort
            refreshFilteredList()
        } catch (e: Exception) {
            println("Error loading Users: ${e.message}")
        }
    }

    fun pilihUser(item: UsersModel) {
        userItem  = item
        idUserForm = item.id
        isEdit    = true
    }

    fun resetForm() {
        userItem  = UsersModel("", "", "", "")
        idUserForm = null
        isEdit    = false
    }

    /**
     * The trimmed code is looked up only in the already loaded listUsers. A match selects that
     * user for editing. With no match, a code that kodeMasterBisaDicek accepts clears only
     * idUserForm and leaves userItem and isEdit unchanged.
     */
    suspend fun enterKodeUser(kode: String) {
        val kodeBersih = kode.trim()
        val hasil = try {
            userUntukKode(
                segments       = listOf(listUsers),
                kodeScan       = kodeBersih,
                idSedangDiedit = idUserForm
            )
        } catch (e: Exception) {
            println("Error mencari User: ${e.message}")
            null
        }
        if (hasil != null) {
            pilihUser(hasil)
        } else if (kodeMasterBisaDicek(kodeBersih)) {
            idUserForm = null
        }
    }

    // Sort user
    fun ubahUrutan(key: String) {
        // Choosing the same key flips the direction, while a new key starts ascending. For
        // example, from "userName" ascending, ubahUrutan("userName") gives descending, and then
        // ubahUrutan("level") gives level ascending.
        if (urutKey == key) urutNaik = !urutNaik
        else { urutKey = key; urutNaik = true }
        refreshFilteredList()
    }

    // Toggle nampilkan user terhapus
    fun toggleTampilTerhapus(terhapus: Boolean) {
        tampilTerhapus = terhapus
        refreshFilteredList()
    }

    // Save User
    suspend fun simpanUser(onPesan: (suspend (String, ToastLevel) -> Unit)? = null): Boolean {
        // The onPesan callback is used when it is given; onShowToast is reached only when onPesan
        // is null.
        val notify: suspend (String, ToastLevel) -> Unit = { msg, lvl ->
            onPesan?.invoke(msg, lvl) ?: onShowToast?.invoke(msg, lvl)
        }
        val currentUserId = sessionManager.userId
        // The checks run in order: session, userId, userName, then level. The first one that fails
        // reports its message and returns false before isProcessing is set.
        if (currentUserId.isNullOrEmpty()) {
            notify("Sesi tidak valid", ToastLevel.Warning)
            return false
        }
        if (userItem.userId.isBlank()) {
            notify("User id tidak boleh kosong", ToastLevel.Warning)
            return false
        }
        if (userItem.userName.isBlank()) {
            notify("Username tidak boleh kosong", ToastLevel.Warning)
            return false
        }
        if (userItem.level.isNullOrBlank()) {
            notify("Pilih Level Akses", ToastLevel.Warning)
            return false
        }

        return try {
            isProcessing = true
            val existingUser = if (isEdit) listUsers.find { it.id == userItem.id } else null
            // When editing with a blank password, the stored password from listUsers is kept, or
            // an empty string if that user is not found. A new user gets whatever was typed, even
            // if it is blank.
            val finalPassword = if (isEdit && userItem.password.isBlank()) {
                existingUser?.password ?: ""
            } else {
                userItem.password
            }

            // Inserts get a fresh random UUID, while edits keep the selected id.
            val id = if (isEdit) userItem.id else UUID.randomUUID().toString()
            val finalItem = userItem.copy(
                id = id,
                userId = userItem.userId.trim(),
                userName = userItem.userName.trim(),
                password = finalPassword
            )
            userRepo.saveUser(finalItem)
            val pesan = if (isEdit) "User berhasil diupdate" else "User berhasil disimpan"
            notify(pesan, ToastLevel.Success)
            resetForm()
            // loadData catches its own errors, so a failed reload cannot turn a completed save
            // into false.
            loadData()
            // The sync runs in the background and is not awaited, so true is returned before it
            // finishes; a failure is only printed.
            scope.launch {
                try {
                    BackgroundSyncManager.triggerMasterSync()
                } catch (e: Exception) {
                    println("Background sync trigger failed: ${e.message}")
                }
            }
            true
        } catch (e: Exception) {
            notify("Error Save: ${e.message}", ToastLevel.Danger)
            false
        } finally {
            isProcessing = false
        }
    }

    // Delete User
    suspend fun hapusUser(onPesan: (suspend (String, ToastLevel) -> Unit)? = null): Boolean {
        val notify: suspend (String, ToastLevel) -> Unit = { msg, lvl ->
            onPesan?.invoke(msg, lvl) ?: onShowToast?.invoke(msg, lvl)
        }
        // Deleting needs a selected user; otherwise the method returns false without a message.
        if (!isEdit) return false

        // Only rows with isDeleted == 0 are counted. For example, one active user plus two deleted
        // ones counts as 1, so the delete is refused.
        val totalUsers = listUsers.count { it.isDeleted == 0 }
        if (totalUsers <= 1) {
            notify("Hanya ada 1 User. Tidak bisa dihapus.", ToastLevel.Warning)
            return false
        }

        return try {
            isProcessing = true
            userRepo.deleteUser(userItem.id)
            notify("User berhasil dihapus", ToastLevel.Success)
            resetForm()
            loadData()
            scope.launch {
                try {
                    BackgroundSyncManager.triggerMasterSync()
                } catch (e: Exception) {
                    println("Background sync trigger failed: ${e.message}")
                }
            }
            true
        } catch (e: Exception) {
            notify("Error Delete: ${e.message}", ToastLevel.Danger)
            false
        } finally {
            isProcessing = false
        }
    }
}

/**
 * Filter + sort user di memori (search dan urut kolom berjalan tanpa ke DB).
 * Memfilter tombstone (is_deleted = 1), search userId/nama/level, lalu sort per kolom.
 */
fun saringDanUrutUser(
    listUsers: List<UsersModel>,
    searchQuery: String,
    urutKey: String,
    urutNaik: Boolean,
    tampilTerhapus: Boolean = false
): List<UsersModel> {
    val setelahTombstone = if (!tampilTerhapus) listUsers.filter { it.isDeleted == 0 } else listUsers
    val tersaring = if (searchQuery.isBlank()) setelahTombstone
        else {
            // The query is trimmed and matched case-insensitively against userId, userName and
            // level, with a null level treated as empty.
            val q = searchQuery.trim()
            setelahTombstone.filter { u ->
                u.userId.contains(q, true) ||
                u.userName.contains(q, true) ||
                (u.level ?: "").contains(q, true)
            }
        }
    val sorted = when (urutKey) {
        "userId" -> tersaring.sortedBy { it.userId.lowercase() }
        "level" -> tersaring.sortedBy { (it.level ?: "").lowercase() }
        "status" -> tersaring.sortedBy { it.isDeleted }
        else -> tersaring.sortedBy { it.userName.lowercase() }
    }
    // Descending order reverses the sorted list, so users with equal keys also appear in reversed
    // order.
    return if (urutNaik) sorted else sorted.reversed()
}
