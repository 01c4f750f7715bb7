package snr.keikopos.feature.shared.controller

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.TextFieldValue

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first

import snr.keikopos.models.BiayaModel
import snr.keikopos.shared.repository.RepositorySwitcher

/**
 * CariBiayaController - Query Akun Biaya dari Chart of Account
 * Sumber: coARepository.getAllAkun()
 * Filter: kategori_akun_id = 5 (BIAYA)
 */
class CariBiayaController(
    repositorySwitcher: RepositorySwitcher
) {
    private val coARepo = repositorySwitcher.coARepository

    // State untuk UI
    var searchInput by mutableStateOf(TextFieldValue(""))
    var searchTerm by mutableStateOf("")
    var listData by mutableStateOf<List<BiayaModel>>(emptyList())
    var isRefreshing by mutableStateOf(false)
    /**
     * -1 means no row is selected.
     */
    var selectedIndex by mutableIntStateOf(-1)

    // ========== FUNGSI PUBLIK ==========
    fun ubahPencarian(teks: String) {
        searchInput = TextFieldValue(teks)
        // Non-empty text does not change searchTerm until one of the pakaiPencarian functions
        // runs. Clearing the text resets the term and selection at once.
        if (teks.isEmpty()) { searchTerm = ""; selectedIndex = -1 }
    }

    fun kosongkanPencarian() {
        searchInput = TextFieldValue("")
        searchTerm = ""
        selectedIndex = -1
    }

    fun pakaiPencarianTertunda(teks: String) {
        searchTerm = teks
    }

    fun pakaiPencarianSekarang() {
        searchTerm = searchInput.text
    }

    /**
     * Muat data akun biaya dari Chart of Account
     * Prosedur:
     * 1. Dapatkan SEMUA grup akun
     * 2. Filter grup dengan kategori = 5 (BIAYA)
     * 3. Dapatkan SEMUA header
     * 4. Filter header yang groupId-nya ada di step 2
     * 5. Dapatkan SEMUA akun dari filtered headers
     */
    suspend fun muat() {
        isRefreshing = true
        try {
            // Step 1: Dapatkan semua grup akun
            val allGroups = coARepo.getAllGroups().first()

            // Step 2: Filter grup dengan kategori_akun_id = 5 (BIAYA)
            val biayaGroupIds = allGroups
                .filter { it.categoryId == 5 }
                .map { it.id }
                .toSet()

            // Step 3: Dapatkan semua header
            val allHeaders = coARepo.getAllHeaders().first()

            // Step 4: Filter header berdasarkan grup biaya
            val biayaHeaderIds = allHeaders
                .filter { it.groupId in biayaGroupIds }
                .map { it.id }
                .toSet()

            // Step 5: Dapatkan semua akun dari headers biaya
            val allAkun = coARepo.getAllAkun().first()
            // kodeAkun fills both id and kode, so the account code is the row identity. Accounts
            // under non-expense headers are dropped.
            val allBiaya = allAkun
                .filter { it.headerId in biayaHeaderIds }
                .map {
                    // Convert AkunEntity (CoA) ke BiayaModel (UI)
                    BiayaModel(
                        id = it.kodeAkun,
                        kode = it.kodeAkun,
                        nama = it.nama
                    )
                }

            // Filter berdasarkan search term
            val result = if (searchTerm.isBlank()) {
                allBiaya
            } else {
                allBiaya.filter {
                    // Case-insensitive match on code or name. A null name can match only through
                    // the code.
                    it.kode.contains(searchTerm, ignoreCase = true) ||
                            it.nama?.contains(searchTerm, ignoreCase = true) == true
                }
            }

            listData = result
            // Preselect the first row only when a search term is applied and something matched; an
            // empty term or no match leaves -1. For example, term "ka" with 3 matches gives 0.
            selectedIndex = if (searchTerm.length > 0 && listData.isNotEmpty()) 0 else -1
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // On failure listData is cleared so no outdated rows are shown.
            listData = emptyList()
            selectedIndex = -1
            println("Error loading biaya: ${e.message}")
        } finally {
            // Runs on success and failure, so the refresh indicator never stays on.
            isRefreshing = false
        }
    }
}
