/*
 * Holds Compose state for a paged, searchable supplier list and loads one page at a time from the
 * supplier repository. Typing changes only searchInput, while searchTerm, which the load reads,
 * changes through the delayed or immediate apply calls, and each of these resets to page 1. The
 * list, totals and page clamp are refreshed only by muatHalaman.
 */
package snr.keikopos.feature.shared.controller

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.TextFieldValue

import snr.keikopos.models.SupplierModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.polaLikeKata

class CariSupplierController(
    private val repositorySwitcher: RepositorySwitcher
) {
    private val supplierRepo = repositorySwitcher.supplierRepository

    companion object {
        const val PAGE_SIZE = 20
    }

    var searchInput by mutableStateOf(TextFieldValue(""))
    var searchTerm by mutableStateOf("")
    var supplierList by mutableStateOf<List<SupplierModel>>(emptyList())
    var isRefreshing by mutableStateOf(false)
    var currentPage by mutableIntStateOf(1)
    var totalCount by mutableIntStateOf(0)
    var totalPages by mutableIntStateOf(1)
    /**
     * A value of -1 means no row is selected.
     */
    var selectedIndex by mutableIntStateOf(-1)

    fun ubahPencarian(teks: String) {
        searchInput = TextFieldValue(teks)
        currentPage = 1
        if (teks.isEmpty()) selectedIndex = -1
    }

    fun kosongkanPencarian() {
        searchInput = TextFieldValue("")
        searchTerm = ""
        currentPage = 1
        selectedIndex = -1
    }

    fun pakaiPencarianTertunda(teks: String) {
        searchTerm = teks
        currentPage = 1
    }

    fun pakaiPencarianSekarang() {
        searchTerm = searchInput.text
        currentPage = 1
    }

    fun halamanSebelumnya() {
        if (currentPage > 1) currentPage--
    }

    fun halamanBerikutnya() {
        if (currentPage < totalPages) currentPage++
    }

    /**
     * When senyap is true the refreshing flag is left alone and the selection is only clamped to
     * the new list instead of being reset.
     */
    suspend fun muatHalaman(senyap: Boolean) {
        if (!senyap) isRefreshing = true
        try {
            val result = if (searchTerm.isBlank()) {
                totalCount = supplierRepo.getFilteredCount("").toInt()
                // Ceiling division with at least one page, for example 45 suppliers give (44 / 20)
                // + 1 = 3 pages, 40 give 2, and 0 give 1.
                totalPages = if (totalCount == 0) 1 else ((totalCount - 1) / PAGE_SIZE) + 1
                // Pulls the page back when the count shrank, so the offset (currentPage - 1) * 20
                // never skips past the last row.
                if (currentPage > totalPages) currentPage = totalPages
                supplierRepo.getSupplierPaged(PAGE_SIZE.toLong(), ((currentPage - 1) * PAGE_SIZE).toLong())
            } else {
                val pola = polaLikeKata(searchTerm)
                totalCount = supplierRepo.getFilteredCount(pola).toInt()
                totalPages = if (totalCount == 0) 1 else ((totalCount - 1) / PAGE_SIZE) + 1
                if (currentPage > totalPages) currentPage = totalPages
                supplierRepo.getFilteredSupplierPaged(pola, PAGE_SIZE.toLong(), ((currentPage - 1) * PAGE_SIZE).toLong())
            }
            supplierList = result
            if (!senyap) {
                // A fresh search result highlights its first row, and an unfiltered list starts
                // with no selection.
                selectedIndex = if (searchTerm.isNotEmpty() && supplierList.isNotEmpty()) 0 else -1
            } else if (selectedIndex > supplierList.lastIndex) {
                selectedIndex = supplierList.lastIndex
            }
        } catch (e: Exception) {
            println("Error loading supplier: ${e.message}")
        } finally {
            if (!senyap) isRefreshing = false
        }
    }
}
