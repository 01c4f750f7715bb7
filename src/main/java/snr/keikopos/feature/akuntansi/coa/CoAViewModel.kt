/*
 * Holds the screen state for a chart-of-accounts editor and runs every load, save and delete on a
 * background coroutine scope, writing the results back into one Compose state object. loadData
 * reads categories, groups, headers and accounts once. It repairs account flags against each
 * account's category and rebuilds a flat grouped list, which the search filter reuses without
 * going back to the repository. Account saves and deletes also mirror the account into the EDC or
 * Biaya module, depending on its header, and then reload. Dialog, focus and toast fields are
 * toggled by plain setters, and dispose stops the scope.
 */
package snr.keikopos.feature.akuntansi.coa

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.AkunCategoryEntity
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunGroupEntity
import snr.keikopos.db.entities.AkunHeaderEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BiayaModel
import snr.keikopos.models.CoAFlags
import snr.keikopos.models.EDCModel
import snr.keikopos.shared.repository.BiayaRepository
import snr.keikopos.shared.repository.CoARepository
import snr.keikopos.shared.repository.EDCRepository
import snr.keikopos.shared.repository.RepositorySwitcher

/**
 * All three repositories are read from the switcher once, at construction, so this instance keeps
 * those references even if the switcher's properties later change.
 */
class CoAViewModel(private val repositorySwitcher: RepositorySwitcher) {

    private val coARepository: CoARepository = repositorySwitcher.coARepository
    private val edcRepository: EDCRepository = repositorySwitcher.edcRepository
    private val biayaRepository: BiayaRepository = repositorySwitcher.biayaRepository
    /**
     * SupervisorJob keeps one failing launch from cancelling the others, and work runs on
     * Dispatchers.Default, so state is written from background threads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Every handler replaces the whole state through copy(), and the private setter means only
     * this class's handlers can change it.
     */
    var state by mutableStateOf(CoAState())
        private set

    init {
        // Loading starts at construction, so the first state a caller reads may still be the
        // default one.
        loadData()
    }

    fun loadData() {
        scope.launch {
            try {
            state = state.copy(isLoading = true)
            // first() takes one snapshot from each flow instead of collecting it, so later
            // database changes only show after another loadData call; each save and delete handler
            // ends by calling it.
            val categories = coARepository.getAllCategories().first()
            val groups = coARepository.getAllGroups().first()
            val headers = coARepository.getAllHeaders().first()
            val allAkun = coARepository.getAllAkun().first()

            // Perbaikan flag Neraca/Laba Rugi sesuai hierarki kategori
            val catById = categories.associateBy { it.id }
            val groupById = groups.associateBy { it.id }
            val headerById = headers.associateBy { it.id }
            var repaired = 0
            val diperbaiki = mutableMapOf<String, AkunEntity>()
            // An account is checked only when it is not deleted and its header, group and category
            // all resolve with a non-null category name; any broken link skips it. Mismatches are
            // written back to the repository here, so loading can also change stored data.
            allAkun.forEach { a ->
                if (a.isDeleted != 0) return@forEach
                val header = headerById[a.headerId] ?: return@forEach
                val group = groupById[header.groupId] ?: return@forEach
                val cat = catById[group.categoryId] ?: return@forEach
                val catName = cat.nama ?: return@forEach
                if (!CoAFlags.sudahCocok(a, catName)) {
                    val benar = CoAFlags.apply(a, catName)
                    coARepository.saveAkun(benar)
                    // Keyed by kodeAkun so the displayed list can swap in the corrected entity; if
                    // two accounts shared a code, both would show the same corrected copy.
                    diperbaiki[a.kodeAkun] = benar
                    repaired++
                }
            }
            // The state shows the accounts as repaired.
            val akunTampil = allAkun.map { diperbaiki[it.kodeAkun] ?: it }

            if (repaired > 0) {
                println("[CoA] Perbaikan flag Neraca/Laba Rugi: $repaired akun")
            }

            // Locks on the view model so this final state write cannot interleave with
            // onSearchChanged, and the current searchQuery is reused so an active filter survives
            // a reload.
            synchronized(this@CoAViewModel) {
                // Build list terkelompok
                state = state.copy(
                    categories = categories,
                    groups = groups,
                    headers = headers,
                    allAkun = akunTampil,
                    groupedList = buildGroupedList(categories, groups, headers, akunTampil, state.searchQuery),
                    isLoading = false
                )
            }
            } catch (e: Exception) {
                // Only isLoading is cleared: the previous lists stay in state and no toast is
                // shown for a load failure.
                state = state.copy(isLoading = false)
                println("Error loading CoA: ${e.message}")
            }
        }
    }

    /**
     * Runs on the caller's thread, resets currentPage to 1 and filters whatever lists the state
     * holds at that moment; a later loadData rebuild applies the stored query again.
     */
    fun onSearchChanged(query: String) = synchronized(this) {
        state = state.copy(searchQuery = query, currentPage = 1)
        // Filter di client side
        val grouped = buildGroupedList(state.categories, state.groups, state.headers, state.allAkun, query)
        state = state.copy(groupedList = grouped)
    }

    fun onAkunClicked(akun: AkunEntity) {
        // Opening a row puts the dialog in edit mode with the clicked account selected; onAddNew
        // and onDismissDialog clear the selection and the mode.
        state = state.copy(selectedAkun = akun, showDialog = true, isEditMode = true)
    }

    fun onAddNew() {
        state = state.copy(selectedAkun = null, showDialog = true, isEditMode = false)
    }

    fun onDismissDialog() {
        state = state.copy(showDialog = false, selectedAkun = null, isEditMode = false)
    }

    fun onSaveAkun(entity: AkunEntity) {
        scope.launch {
            state = state.copy(isSaving = true)
            try {
                // The stored entity goes through normalizeAkunFlags first, while the EDC and Biaya
                // copies below take only kodeAkun and nama from the input.
                coARepository.saveAkun(normalizeAkunFlags(entity))

                // Sinkronkan dengan modul EDC apabila header adalah "Akun EDC" (ID: 111102)
                if (entity.headerId == 111102) {
                    // A failure here is only logged: the account is already saved and the success
                    // toast still appears.
                    try {
                        val edcEntity = EDCModel(
                            id = entity.kodeAkun, // Gunakan kode_akun sebagai ID EDC untuk kebersamaan
                            noAccount = entity.kodeAkun,
                            bank = entity.nama
                        )
                        edcRepository.saveEDC(edcEntity)
                    } catch (e: Exception) {
                        println("Error saving EDC: ${e.message}")
                    }
                }

                // Sinkronkan dengan modul Biaya apabila akun berada di bawah kategori HPP & Biaya (ID Kategori: 5)
                val allHeaders = coARepository.getAllHeaders().first()
                val allGroups = coARepository.getAllGroups().first()
                // The category-5 header set is rebuilt from fresh repository reads instead of
                // state. For example, groups 51 and 52 in category 5, with headers 5101 in group
                // 51 and 5201 in group 52, give {5101, 5201}, so an account with headerId 5201 is
                // mirrored.
                val hppBiayaGroupIds = allGroups.filter { it.categoryId == 5 }.map { it.id }.toSet()
                val hppBiayaHeaderIds = allHeaders.filter { hppBiayaGroupIds.contains(it.groupId) }.map { it.id }.toSet()

                if (hppBiayaHeaderIds.contains(entity.headerId)) {
                    try {
                        val biayaEntity = BiayaModel(
                            id = entity.kodeAkun, // Gunakan kode_akun sebagai ID Biaya untuk kebersamaan
                            kode = entity.kodeAkun,
                            nama = entity.nama
                        )
                        biayaRepository.saveBiaya(biayaEntity)
                    } catch (e: Exception) {
                        println("Error saving Biaya: ${e.message}")
                    }
                }

                // The dialog closes before the reload, and loadData starts its own launch, so this
                // coroutine does not wait for it.
                state = state.copy(
                    isSaving = false,
                    showDialog = false,
                    toastMessage = "Akun berhasil disimpan",
                    toastLevel = ToastLevel.Success
                )
                loadData()
            } catch (e: Exception) {
                state = state.copy(
                    isSaving = false,
                    toastMessage = "Gagal menyimpan: ${e.message}",
                    toastLevel = ToastLevel.Danger
                )
            }
        }
    }

    fun onDeleteAkun(kodeAkun: String) {
        scope.launch {
            try {
                // The account is read before deleting so its headerId is still available for the
                // EDC and Biaya cleanup; if it is null, only deleteAkun runs and no module copy is
                // touched.
                val akun = coARepository.getAkunById(kodeAkun)
                coARepository.deleteAkun(kodeAkun)
                if (akun != null && akun.headerId == 111102) {
                    try {
                        edcRepository.deleteEDC(kodeAkun)
                    } catch (e: Exception) {
                        println("Error deleting EDC: ${e.message}")
                    }
                }
                if (akun != null) {
                    val allHeaders = coARepository.getAllHeaders().first()
                    val allGroups = coARepository.getAllGroups().first()
                    // This derives the header set the same way as onSaveAkun, so a change to one
                    // should be matched in the other.
                    val hppBiayaGroupIds = allGroups.filter { it.categoryId == 5 }.map { it.id }.toSet()
                    val hppBiayaHeaderIds = allHeaders.filter { hppBiayaGroupIds.contains(it.groupId) }.map { it.id }.toSet()

                    if (hppBiayaHeaderIds.contains(akun.headerId)) {
                        try {
                            biayaRepository.deleteBiaya(kodeAkun)
                        } catch (e: Exception) {
                            println("Error deleting Biaya: ${e.message}")
                        }
                    }
                }
                state = state.copy(
                    toastMessage = "Akun berhasil dihapus",
                    toastLevel = ToastLevel.Success
                )
                loadData()
            } catch (e: Exception) {
                state = state.copy(
                    toastMessage = "Gagal menghapus: ${e.message}",
                    toastLevel = ToastLevel.Danger
                )
            }
        }
    }

    /**
     * Clears only the message; toastLevel keeps its last value until the next toast sets it.
     */
    fun consumeToast() {
        state = state.copy(toastMessage = null)
    }

    /**
     * Walks from header to group to category using fresh full-list reads. A missing header or
     * group gives a null category, and CoAFlags.apply then receives null instead of the account
     * being skipped as in loadData.
     */
    private suspend fun normalizeAkunFlags(entity: AkunEntity): AkunEntity {
        val header = coARepository.getAllHeaders().first().find { it.id == entity.headerId }
        val group = header?.let { h -> coARepository.getAllGroups().first().find { it.id == h.groupId } }
        val category = group?.let { g -> coARepository.getAllCategories().first().find { it.id == g.categoryId } }
        return CoAFlags.apply(entity, category?.nama)
    }

    fun updateFocusTarget(target: CoAState.FocusTarget?) {
        state = state.copy(focusTarget = target)
    }

    // --- Header CRUD ---
    fun onAddHeader(groupId: Int) {
        // Opens the header dialog in add mode with no header selected.
        state = state.copy(selectedHeader = null, showHeaderDialog = true, isHeaderEditMode = false)
    }

    fun onEditHeader(header: AkunHeaderEntity) {
        state = state.copy(selectedHeader = header, showHeaderDialog = true, isHeaderEditMode = true)
    }

    fun onDismissHeaderDialog() {
        state = state.copy(selectedHeader = null, showHeaderDialog = false, isHeaderEditMode = false)
    }

    fun onSaveHeader(entity: AkunHeaderEntity) {
        scope.launch {
            state = state.copy(isSaving = true)
            try {
                // The header is saved as given; unlike accounts, it is not normalized or mirrored
                // into other modules.
                coARepository.saveHeader(entity)
                state = state.copy(
                    isSaving = false,
                    showHeaderDialog = false,
                    toastMessage = "Header berhasil disimpan",
                    toastLevel = ToastLevel.Success
                )
                loadData()
            } catch (e: Exception) {
                state = state.copy(
                    isSaving = false,
                    toastMessage = "Gagal menyimpan: ${e.message}",
                    toastLevel = ToastLevel.Danger
                )
            }
        }
    }

    fun onDeleteHeader(headerId: Int) {
        scope.launch {
            try {
                // Cek apakah masih ada akun di header ini
                val akunUnderHeader = state.allAkun.filter { it.headerId == headerId && it.isDeleted == 0 }
                if (akunUnderHeader.isNotEmpty()) {
                    state = state.copy(
                        toastMessage = "Tidak bisa menghapus: masih ada ${akunUnderHeader.size} akun di header ini",
                        toastLevel = ToastLevel.Warning
                    )
                    // Returns without deleting or reloading, so the warning toast is the only
                    // change.
                    return@launch
                }
                coARepository.deleteHeader(headerId)
                state = state.copy(
                    toastMessage = "Header berhasil dihapus",
                    toastLevel = ToastLevel.Success
                )
                loadData()
            } catch (e: Exception) {
                state = state.copy(
                    toastMessage = "Gagal menghapus: ${e.message}",
                    toastLevel = ToastLevel.Danger
                )
            }
        }
    }

    /**
     * Produces a flat list ordered category, group, header, then accounts, following the order of
     * the input category, group and header lists. Only levels that contain at least one matching
     * account are emitted, and accounts whose headerId matches no header under a listed group
     * never appear.
     */
    private fun buildGroupedList(
        categories: List<AkunCategoryEntity>,
        groups: List<AkunGroupEntity>,
        headers: List<AkunHeaderEntity>,
        allAkun: List<AkunEntity>,
        searchQuery: String
    ): List<CoAGroupedItem> {
        val result = mutableListOf<CoAGroupedItem>()

        // Filter akun kalau ada search query; deleted accounts stay out of the tree
        val liveAkun = allAkun.filter { it.isDeleted == 0 }
        val filteredAkun = if (searchQuery.isBlank()) {
            liveAkun
        } else {
            // Case-insensitive substring match on name or code: query "Kas" matches "Kas Kecil"
            // and query "11" matches code "111101". A blank or whitespace-only query keeps all
            // live accounts.
            val q = searchQuery.lowercase()
            liveAkun.filter {
                it.nama.lowercase().contains(q) ||
                it.kodeAkun.lowercase().contains(q)
            }
        }

        val akunByHeader = filteredAkun.groupBy { it.headerId }

        for (category in categories) {
            val categoryGroups = groups.filter { it.categoryId == category.id }
            // Cek apakah kategori ini punya konten (akun) setelah filter
            val hasContent = categoryGroups.any { group ->
                headers.filter { it.groupId == group.id }.any { header ->
                    akunByHeader.containsKey(header.id)
                }
            }
            if (!hasContent) continue

            result.add(CoAGroupedItem.CategoryHeader(category))

            for (group in categoryGroups) {
                val groupHeaders = headers.filter { it.groupId == group.id }
                val groupHasContent = groupHeaders.any { akunByHeader.containsKey(it.id) }
                if (!groupHasContent) continue

                result.add(CoAGroupedItem.GroupHeader(group))

                for (header in groupHeaders) {
                    val headerAkun = akunByHeader[header.id] ?: continue
                    result.add(CoAGroupedItem.HeaderItem(header))

                    // For example, a header with accounts 110102 and 110101 emits the HeaderItem,
                    // then 110101, then 110102. The sort compares strings, so "1102" comes before
                    // "12".
                    for (akun in headerAkun.sortedBy { it.kodeAkun }) {
                        result.add(CoAGroupedItem.AkunItem(akun))
                    }
                }
            }
        }
        return result
    }

    fun dispose() {
        // After cancel, coroutines launched by any handler do not run, so the instance should not
        // be used again.
        scope.cancel()
    }
}
