/*
 * Searches customers by fetching the whole list once from the repository that RepositorySwitcher
 * provides, then filtering, ranking and paging it in memory. Typing only updates searchInput. A
 * search takes effect when one of the apply methods sets searchTerm, after which muatHalaman or a
 * snapshot reload must run to rebuild customerList. muatHalaman does nothing until one fetch has
 * succeeded. All results are exposed as Compose state for the UI to observe.
 */
package snr.keikopos.feature.shared.controller

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.TextFieldValue

import snr.keikopos.models.CustomerModel
import snr.keikopos.shared.repository.CustomerRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.polaLikeKata

/**
 * Controller pencarian Customer — logika “like %kata1%kata2%” + filter lokal +
 * pagination lokal.
 *
 *  - teks tertunda (searchInput) hanya menandai; searchTerm baru dipakai saat diterapkan
 *  - snapshot semua customer di-fetch sekali lalu difilter+dipaginasi lokal
 *  - filter match di "nama" atau "kode"
 */
class CariCustomerController(
    private val repositorySwitcher: RepositorySwitcher,
) {

    private val customerRepo: CustomerRepository = repositorySwitcher.customerRepository

    var searchInput by mutableStateOf(TextFieldValue(""))

    var searchTerm by mutableStateOf("")

    var customerList by mutableStateOf<List<CustomerModel>>(emptyList())

    var isRefreshing by mutableStateOf(false)

    var currentPage by mutableIntStateOf(1)

    var totalCount by mutableIntStateOf(0)

    var totalPages by mutableIntStateOf(1)

    var selectedIndex by mutableIntStateOf(-1)

    private var semuaCustomer: List<CustomerModel> = emptyList()
    /**
     * Stays false until a fetch succeeds, so muatHalaman cannot page an empty list as though it
     * had loaded.
     */
    private var sudahMuat = false

    fun ubahPencarian(teks: String) {
        searchInput = TextFieldValue(teks)
        currentPage = 1
        // Clearing the text drops the selection, but a non-empty edit keeps it. searchTerm is
        // untouched here, so the results do not change yet.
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

    suspend fun muatAwal() {
        muatSnapshot(senyap = false)
    }

    suspend fun muatSnapshot(senyap: Boolean) {
        if (!senyap) isRefreshing = true
        try {
            semuaCustomer = customerRepo.getCustomerList()
            sudahMuat = true
            // If getCustomerList throws, semuaCustomer and customerList keep their earlier
            // contents and only the message is printed.
            terapkanFilter(senyap = senyap)
        } catch (e: Exception) {
            println("Error loading customer: ${e.message}")
        } finally {
            if (!senyap) isRefreshing = false
        }
    }

    fun muatHalaman(senyap: Boolean) {
        if (!sudahMuat) return
        terapkanFilter(senyap = senyap)
    }

    private fun terapkanFilter(senyap: Boolean) {
        // The pattern is split on % and blank pieces are dropped. If nothing remains, the whole
        // list is shown unsorted, in repository order.
        val kata = polaLikeKata(searchTerm).split("%").filter { it.isNotBlank() }
        val hasil = if (kata.isEmpty()) {
            semuaCustomer
        } else {
            semuaCustomer
                .filter { c -> cocokBerurutan(c, kata) }
                .sortedWith(compareBy({ peringkat(it, kata) }, { (it.nama ?: "").lowercase() }))
        }

        totalCount = hasil.size
        // Ceiling division with at least one page. For example, 41 results give (40/20)+1 = 3
        // pages, 40 give 2, and 0 gives 1.
        totalPages = if (totalCount == 0) 1 else ((totalCount - 1) / PAGE_SIZE) + 1
        // Pulls the page back when a narrower result shrinks the count. For example, page 3 with
        // 25 results becomes page 2.
        if (currentPage > totalPages) currentPage = totalPages

        val offset = (currentPage - 1) * PAGE_SIZE
        customerList = hasil.drop(offset).take(PAGE_SIZE)

        if (!senyap) {
            // Ada teks cari dan hasil: pilih baris pertama; selain itu tanpa pilihan.
            selectedIndex = if (searchTerm.isNotEmpty() && customerList.isNotEmpty()) 0 else -1
        } else {
            // A silent refresh keeps the user's row but clamps it to the last row of a shorter
            // page. An empty page yields -1.
            if (selectedIndex > customerList.lastIndex) selectedIndex = customerList.lastIndex
        }
    }

    /** Cocok bila SEMUA kata muncul berurutan di nama ATAU kode (ILIKE %k1%k2%). */
    private fun cocokBerurutan(c: CustomerModel, kata: List<String>): Boolean {
        val nama = (c.nama ?: "").lowercase()
        val kode = (c.kode ?: "").lowercase()
        return cocokBerurutanDi(nama, kata) || cocokBerurutanDi(kode, kata)
    }

    private fun cocokBerurutanDi(teks: String, kata: List<String>): Boolean {
        var from = 0
        for (k in kata) {
            // Each word is searched from where the previous match ended, so order matters and
            // matches cannot overlap. "ab" then "c" matches "xabyc" but not "cab".
            val idx = teks.indexOf(k, from)
            if (idx < 0) return false
            from = idx + k.length
        }
        return true
    }

    /** Peringkat kemiripan: 0 kode persis, 1 kode diawali, 2 nama/kode berurutan, 3 lain. */
    private fun peringkat(c: CustomerModel, kata: List<String>): Int {
        val kode = (c.kode ?: "").lowercase()
        val nama = (c.nama ?: "").lowercase()
        val pertama = kata.firstOrNull() ?: return 3
        val pola = kata.joinToString("%")
        return when {
            // Within the same rank, terapkanFilter breaks ties by lowercase name, so exact code
            // hits come first.
            kode == pertama -> 0
            kode.startsWith(pertama) -> 1
            nama.contains(pola) || kode.contains(pola) -> 2
            else -> 3
        }
    }

    companion object {
        /**
         * Used for both the slice offset and the totalPages calculation, so changing it keeps the
         * two consistent.
         */
        const val PAGE_SIZE = 20
    }
}
