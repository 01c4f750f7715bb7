package snr.keikopos.feature.shared.controller

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.TextFieldValue
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.models.KatalogHalamanResponse
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.StockPerLokasi
import snr.keikopos.util.cocokKata

/**
 * State Pencari Barang (Cari Produk): pencarian dengan jeda ketik, paging, filter kategori
 * dan pemilihan barang.
 *
 * Mode Server (katalogDariServer) → setiap pemuatan mengambil satu halaman dari server.
 * Bila gagal, otomatis beralih ke snapshot penuh.
 * Mode snapshot: katalog lengkap dimuat sekali dan disimpan di memori, lalu pencarian,
 * filter kategori dan paging dilakukan lokal.
 *
 * `initialHarga` mengisi harga awal saat barang pertama kali dipilih; bawaannya
 * `{ it.harga ?: 0.0 }`.
 */
class CariBarangController(
    private val repositorySwitcher: RepositorySwitcher,
    /** Batasi ke tipe tertentu (Reguler/Unit); null = semua tipe non-varian. */
    private val tipeProdukFilter: List<String>? = null,

    /**
     * Kecualikan tipe tertentu dari katalog (mis. `listOf("Paket")`).
     */
    private val excludeTipeProduk: List<String> = emptyList(),
    initialSearch: String = "",
    private val initialHarga: (v_BarangModel) -> Double = { it.harga ?: 0.0 },
) {
    private val barangRepo = repositorySwitcher.barangRepository
    private val supplierRepo = repositorySwitcher.supplierRepository
    private val sumberStok = repositorySwitcher.sumberDataStok

    // === State pencarian & navigasi ===
    /** Mode katalog dari server; dimatikan otomatis bila pemuatan halaman server gagal. */
    var katalogDariServer by mutableStateOf(repositorySwitcher.bacaKatalogDariServer())
    var searchInput by mutableStateOf(TextFieldValue(initialSearch))
    var searchTerm by mutableStateOf("")
    var barangList by mutableStateOf<List<v_BarangModel>>(emptyList())

    // === Cache data ===
    var stockMap by mutableStateOf<Map<String, List<StockPerLokasi>>>(emptyMap())

    /** V1/V2 dengan stok>0 per varian: pasangan(label "V1" atau "V1/V2", stok). */
    var varianStockMap by mutableStateOf<Map<String, List<Pair<String, Double>>>>(emptyMap())

    /** Stok batch: (noBatch, lokasi, stok). */
    var batchStockMap by mutableStateOf<Map<String, List<Triple<String, String, Double>>>>(
        emptyMap()
    )

    /** Rekap stok unit: jumlah TERSEDIA & total stok. */
    var unitStockMap by mutableStateOf<Map<String, Pair<Int, Double>>>(emptyMap())

    /** Harga pelanggan per barang: pasangan(tipe, harga). */
    var hargaCustomerMap by mutableStateOf<Map<String, List<Pair<String, Double>>>>(emptyMap())
    var supplierMap by mutableStateOf<Map<String, String>>(emptyMap())
    // Katalog lengkap mode snapshot — sumber pencarian & paging lokal.
    var semuaProduk by mutableStateOf<List<v_BarangModel>>(emptyList())
    var sudahMuat by mutableStateOf(false)
    var isRefreshing by mutableStateOf(false)

    // === Paging & navigasi hasil ===
    var currentPage by mutableIntStateOf(1)
    var totalCount by mutableIntStateOf(0)
    var totalPages by mutableIntStateOf(1)
    var selectedIndex by mutableIntStateOf(-1)
    var selectedCategory by mutableStateOf("Semua")
    var allTipeProduk by mutableStateOf(listOf("Semua"))

    // === Pemilihan (kode -> pasangan(barang, qty)) + harga satuan ===
    val selectedItems = mutableStateMapOf<String, Pair<v_BarangModel, Double>>()
    val selectedPrices = mutableStateMapOf<String, Double>()

    // PAGE_SIZE applies to both server paging and local snapshot paging.
    companion object {
        const val PAGE_SIZE = 20
        const val JEDA_KETIK_MS = 400L
    }

    /** Ketikan teks pencarian — kosongnya input juga mereset halaman & seleksi. */
    fun ubahPencarian(teks: String) {
        searchInput = TextFieldValue(teks)
        // Non-empty text is committed only by terapkanPencarianTertunda. Clearing the field takes
        // effect at once, with no wait.
        if (teks.isEmpty()) {
            searchTerm = ""
            currentPage = 1
            selectedIndex = -1
        }
    }

    fun kosongkanPencarian() {
        searchInput = TextFieldValue("")
        searchTerm = ""
        currentPage = 1
        selectedIndex = -1
    }

    /** Pilih tipe produk dan kembali ke halaman pertama. */
    fun pilihKategori(tipe: String) {
        selectedCategory = tipe
        currentPage = 1
    }

    fun halamanSebelumnya() {
        if (currentPage > 1) currentPage--
    }

    fun halamanBerikutnya() {
        if (currentPage < totalPages) currentPage++
    }

    fun tambahPilihan(item: v_BarangModel, qty: Double) {
        selectedItems[item.kode] = item to qty
        // Re-adding an item replaces its qty but keeps a price set earlier. initialHarga is used
        // only on first selection.
        if (!selectedPrices.containsKey(item.kode)) {
            selectedPrices[item.kode] = initialHarga(item)
        }
    }

    // The price is removed together with the item, so a later tambahPilihan starts again from
    // initialHarga.
    fun hapusPilihan(kode: String) {
        selectedItems.remove(kode)
        selectedPrices.remove(kode)
    }

    fun kosongkanPilihan() {
        selectedItems.clear()
        selectedPrices.clear()
    }

    /**
     * Debounce pencarian: menunggu jeda ketik, lalu commit searchTerm & reset
     * halaman/seleksi kalau berubah.
     */
    suspend fun terapkanPencarianTertunda() {
        // If the coroutine is cancelled during this wait, no term is committed.
        delay(JEDA_KETIK_MS.toDuration(DurationUnit.MILLISECONDS))
        val teks = searchInput.text
        // Page and selection are reset only when the committed term actually changes.
        if (teks != searchTerm) {
            searchTerm = teks
            currentPage = 1
            selectedIndex = -1
        }
    }

    // === Pemuatan & filter ===
    /** Muat pertama kali (dengan spinner): halaman server, atau snapshot sekali lalu filter. */
    suspend fun muatAwal() {
        if (katalogDariServer) {
            muatHalaman(senyap = false)
        } else {
            // The snapshot is loaded only once here. segarkanSenyap reloads it every time.
            if (!sudahMuat) muatSnapshot(senyap = false)
            terapkanFilter(pertahankanPilihan = false)
        }
    }

    /** Segarkan senyap, tanpa spinner, dengan mempertahankan pilihan. */
    suspend fun segarkanSenyap() {
        if (katalogDariServer) {
            muatHalaman(senyap = true)
        } else {
            muatSnapshot(senyap = true)
            terapkanFilter(pertahankanPilihan = true)
        }
    }

    /** Snapshot penuh: katalog lengkap + cache stok & supplier. */
    suspend fun muatSnapshot(senyap: Boolean) {
        if (!senyap) isRefreshing = true
        try {
            val allItems = barangRepo.getVBarangList()
            val allStock =
                try {
                    // A stock or supplier failure leaves its cache empty but still loads the
                    // catalog. Only a failure of getVBarangList aborts the whole load.
                    sumberStok.stockSemua()
                } catch (e: Exception) {
                    emptyList()
                }
            supplierMap =
                try {
                    supplierRepo.getSupplierList().associate { it.kode to (it.nama ?: it.kode) }
                } catch (e: Exception) {
                    emptyMap()
                }
            // Perakitan cache stok & penyaringan katalog, dijalankan di Dispatchers.Default.
            val siapkan: suspend () -> List<v_BarangModel> = {
                // Filter tipe: dengan tipeProdukFilter hanya tipe itu; tanpa itu tipe
                // Varian 1/2 selalu dikecualikan. Lalu excludeTipeProduk disaring.
                this@CariBarangController.siapkan(allStock, allItems.filter {
                    val t = it.type_produk.orEmpty()
                    when {
                        // An empty tipeProdukFilter matches no type, so the catalog comes out
                        // empty. Varian types pass only when they are listed.
                        tipeProdukFilter != null -> tipeProdukFilter.any { f -> f.equals(t, ignoreCase = true) }
                        else ->
                            !t.equals("Varian 1", ignoreCase = true) &&
                                !t.equals("Varian 2", ignoreCase = true)
                    }
                }
                    .filter { b -> excludeTipeProduk.none { ex -> ex.equals(b.type_produk.orEmpty(), ignoreCase = true) } })
            }
            // The stock caches are assigned inside siapkan before semuaProduk, so they are already
            // filled when the new catalog appears.
            semuaProduk = withContext(Dispatchers.Default) { siapkan() }
            sudahMuat = true
        } catch (e: Exception) {
            // On failure semuaProduk and sudahMuat keep their previous values.
            println("Error loading barang: ${e.message}")
        } finally {
            // The spinner is reset on both success and failure, but only by a call that set it.
            if (!senyap) isRefreshing = false
        }
    }

    /**
     * Filter kategori + pencarian kata kunci di katalog snapshot, lalu paging lokal.
     */
    suspend fun terapkanFilter(pertahankanPilihan: Boolean) {
        try {
            // These values are read before switching dispatchers, so the filter uses the state as
            // it was when the call started.
            val kataKunci = searchTerm
            val kategori = selectedCategory
            val produk = semuaProduk
            // Penyaringan dijalankan di Dispatchers.Default.
            val hasil =
                withContext(Dispatchers.Default) {
                    // Lowercased once, so each product field is matched case-insensitively as a
                    // substring.
                    val kata = kataKunci.lowercase()
                    produk.filter { b ->
                        (kategori == "Semua" || b.type_produk == kategori) &&
                            (kata.isEmpty() ||
                                b.nama_produk.lowercase().contains(kata) ||
                                b.kode.lowercase().contains(kata) ||
                                b.plu_barang.lowercase().contains(kata) ||
                                b.item_formula.lowercase().contains(kata))
                    }
                }
            totalCount = hasil.size
            // Ceiling division with at least one page. 41 results give (40 / 20) + 1 = 3 pages, 40
            // give 2, and 0 give 1, so currentPage never has to go to 0.
            totalPages = if (totalCount == 0) 1 else ((totalCount - 1) / PAGE_SIZE) + 1
            // Keeps currentPage within 1..totalPages when the result shrinks, for example when a
            // new keyword leaves fewer pages than the page that was open.
            if (currentPage > totalPages) currentPage = totalPages
            // Computed from the page after clamping. Page 3 gives offset 40, so the items shown
            // are 41 to 60.
            val offset = (currentPage - 1) * PAGE_SIZE
            // An offset past the end yields an empty page instead of failing in drop.
            val paged = if (offset >= hasil.size) emptyList() else hasil.drop(offset).take(PAGE_SIZE)
            barangList = paged
            if (!pertahankanPilihan) {
                // Seleksi otomatis ke item pertama hanya saat ada kata kunci dan hasil.
                selectedIndex =
                    if (searchTerm.isNotEmpty() && barangList.isNotEmpty()) 0 else -1
            } else if (selectedIndex > barangList.lastIndex) {
                selectedIndex = barangList.lastIndex
            }
        } catch (e: Exception) {
            println("Error loading barang: ${e.message}")
        }
    }

    /**
     * Muat satu halaman dari server beserta stok, varian, batch, unit, tipe, supplier
     * dan harga pelanggan. Gagal → beralih otomatis ke muatSnapshot.
     */
    suspend fun muatHalaman(senyap: Boolean) {
        // The spinner is shown only for a non-silent load with no rows yet. A page change over
        // existing rows loads without it.
        val muatAwalTanpaData = !senyap && barangList.isEmpty()
        if (muatAwalTanpaData) isRefreshing = true
        try {
            val hasil = withContext(Dispatchers.Default) {
                repositorySwitcher.muatBarangPaged(
                    page = currentPage,
                    pageSize = PAGE_SIZE,
                    tipe = selectedCategory,
                    search = searchTerm.ifBlank { null },
                    onError = null,
                )
            }
            // The server total is converted from Long to Int before the page count is computed.
            totalCount = hasil.total.toInt()
            totalPages = if (totalCount == 0) 1 else ((totalCount - 1) / PAGE_SIZE) + 1
            if (currentPage > totalPages) {
                currentPage = totalPages
                return muatHalaman(senyap)
            }
            // The server pages by one type only, so the picker's type restriction and exclusions
            // are applied to the page here, by the snapshot's rule.
            barangList = hasil.items.filter { b ->
                val t = b.type_produk.orEmpty()
                (tipeProdukFilter?.any { it.equals(t, ignoreCase = true) }
                    ?: (!t.equals("Varian 1", ignoreCase = true) && !t.equals("Varian 2", ignoreCase = true))) &&
                    excludeTipeProduk.none { it.equals(t, ignoreCase = true) }
            }
            // Stok aktif per lokasi, dikelompokkan per kode barang.
            stockMap = hasil.stok
                .filter { it.isDeleted == 0 }
                .groupBy { it.kode.orEmpty() }
                .mapValues { (_, rows) ->
                    rows.map { StockPerLokasi(it.lokasi.orEmpty(), it.stok ?: 0.0) }
                }
            // Varian stok > 0, batch aktif stok > 0, rekap unit TERSEDIA — per kode induk.
            varianStockMap = hasil.varian
                .filter { it.isDeleted == 0 && it.stok > 0.0 }
                .groupBy { it.kodeBarang }
                .mapValues { (_, rows) ->
                    rows.map {
                        val label = (it.nilai1 ?: "") + (it.nilai2?.let { n2 -> "/$n2" } ?: "")
                        label to it.stok
                    }
                }
            batchStockMap = hasil.batch
                .filter { it.isDeleted == 0 && it.stok > 0.0 }
                .groupBy { it.kodeBarang }
                .mapValues { (_, rows) -> rows.map { Triple(it.noBatch, it.lokasi, it.stok) } }
            unitStockMap = hasil.unit
                .filter { it.isDeleted == 0 && it.status == "TERSEDIA" }
                .groupBy { it.kodeBarang }
                .mapValues { (_, rows) -> rows.size to rows.sumOf { it.stok } }
            allTipeProduk = buildList {
                add("Semua")
                // "Semua" always comes first. Blank and repeated types are dropped, including a
                // "Semua" sent by the server.
                hasil.tipeProduk.filter { it.isNotBlank() }.forEach { if (!contains(it)) add(it) }
            }
            supplierMap = hasil.supplierNama
            hargaCustomerMap = hasil.hargaPelanggan
                .groupBy { it.kodeBarang }
                .mapValues { (_, rows) -> rows.map { it.tipe to it.harga } }
            sudahMuat = true
            // This uses the same selection rule as terapkanFilter: auto-select the first row only
            // when there is a keyword, otherwise keep the index inside the list.
            if (!senyap) selectedIndex = if (searchTerm.isNotEmpty() && barangList.isNotEmpty()) 0 else -1
            else if (selectedIndex > barangList.lastIndex) selectedIndex = barangList.lastIndex
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            println("Error memuat halaman barang: ${e.message}")
            // Fallback: server gagal → beralih ke snapshot penuh.
            if (katalogDariServer) {
                // Server mode is turned off, so every later load in this controller goes through
                // the snapshot path.
                katalogDariServer = false
                try {
                    muatSnapshot(senyap = false)
                    terapkanFilter(pertahankanPilihan = false)
                } catch (e2: Exception) {
                    println("Fallback snapshot Cari Barang gagal: ${e2.message}")
                }
            }
        } finally {
            // The fallback's muatSnapshot also clears isRefreshing in its own finally block.
            if (muatAwalTanpaData) isRefreshing = false
        }
    }

    /**
     * Bangun cache (stock, varian, batch, unit, harga, tipe produk) berdasarkan
     * data mentah per-barang yang sudah dimuat. Helper murni atas state controller
     * (tidak menyentuh keranjang / callback).
     */
    internal suspend fun CariBarangController.siapkan(
        allStock: List<StockEntity>,
        allV: List<v_BarangModel>
    ): List<v_BarangModel> {
        // Group stock per barang, filter is_deleted from DB
        stockMap = allStock.filter { it.isDeleted == 0 }
            .groupBy { it.kode ?: "" }
            .mapValues { (_, stocks) -> stocks.map { StockPerLokasi(it.lokasi ?: "", it.stok) } }

        // Load varian stock (fetch sekali saja)
        try {
            val allVarian = sumberStok.varianSemua().filter { it.isDeleted == 0 && it.stok > 0.0 }
            varianStockMap = allVarian.groupBy { it.kodeBarang }
                .mapValues { (_, variants) -> variants.map { v ->
                    val label = (v.nilai1 ?: "") + (if (v.nilai2 != null) "/${v.nilai2}" else "")
                    // The label joins both values with a slash. For example, "Merah" and "XL" give
                    // "Merah/XL", and a null nilai1 with "XL" gives "/XL".
                    label to v.stok
                } }
        } catch (e: Exception) {
            // Each source loads in its own try, so one failure empties only its own map while the
            // others are still built.
            varianStockMap = emptyMap()
        }

        // Load batch stock (fetch sekali saja)
        try {
            val allBatch = sumberStok.batchSemua().filter { it.isDeleted == 0 && it.stok > 0.0 }
            batchStockMap = allBatch.groupBy { it.kodeBarang }
                .mapValues { (_, batches) -> batches.map { b -> Triple(b.noBatch, b.lokasi, b.stok) } }
        } catch (e: Exception) {
            batchStockMap = emptyMap()
        }

        // Load unit stock count (fetch sekali saja)
        try {
            val allUnits = sumberStok.unitSemua()
                .filter { it.isDeleted == 0 && it.status == "TERSEDIA" }
            // Pair is (unit count, summed stok). For example, three available units of stok 1.0 give
            // (3, 3.0).
            unitStockMap = allUnits.groupBy { it.kodeBarang }
                .mapValues { (_, units) -> Pair(units.size, units.sumOf { it.stok }) }
        } catch (e: Exception) {
            unitStockMap = emptyMap()
        }

        // Load harga per customer type
        try {
            val allPrices = barangRepo.getBarangHargaCustomerAfter(0).filter { it.isDeleted == 0 }
            val customerTypes = barangRepo.getCustomerTypeAfter(0)
                .filter { it.isDeleted == 0 }
                .sortedWith(compareBy({ it.sortOrder }, { it.nama }))
            val ctIdToNama = customerTypes.associate { it.id to it.nama }
            // A price whose customer type id has no matching non-deleted type is labelled with the raw
            // id instead of a name.
            hargaCustomerMap = allPrices.groupBy { it.kodeBarang }
                .mapValues { (_, prices) ->
                    prices.map { p -> (ctIdToNama[p.customerTypeId] ?: p.customerTypeId) to p.harga }
                }
        } catch (e: Exception) {
            hargaCustomerMap = emptyMap()
        }

        // Dedup VIEW rows: satu baris per kode
        val grouped = allV.groupBy { it.kode }.map { (_, rows) -> rows.first() }

        // Ambil tipe_produk unik untuk chip – INCREMENTAL.
        // Gabungkan hanya tipe yang BELUM pernah ada (bukan ganti total), supaya
        // chip hanya bertambah dan tidak berkurang. Mutasi state langsung.
        val tipeBaru = grouped
            .mapNotNull { it.tipeProduk }
            .distinct()
            .filter { it.isNotBlank() && it !in allTipeProduk }
        // This only appends, so a type once seen stays after its rows disappear.
        if (tipeBaru.isNotEmpty()) allTipeProduk = allTipeProduk + tipeBaru
        return grouped
    }

    private suspend fun CariBarangController.muatHalamanHasil(): KatalogHalamanResponse {
        // Pages are 1-based with 20 rows each, so page 3 starts at offset 40. "Semua" is sent as an
        // empty category.
        return repositorySwitcher.getKatalogHalaman(
            searchTerm,
            if (selectedCategory == "Semua") "" else selectedCategory,
            20,
            (currentPage - 1) * 20
        )
    }

    private suspend fun CariBarangController.muatSnapshot4(
        siapkan: suspend () -> List<v_BarangModel>
    ): List<v_BarangModel> {
        // Returns whatever siapkan produces, without filtering or caching.
        return siapkan()
    }

    private fun CariBarangController.terapkanFilterHasil(
        kataKunci: String,
        produk: List<v_BarangModel>,
        kategori: String
    ): List<v_BarangModel> {
        // Filters run in this order: keyword, then the tipeProdukFilter whitelist if it is non-null,
        // then excludeTipeProduk. Last comes the category, matched against tipeProduk and skipped for
        // "Semua".
        return produk
            .let { daftar ->
                if (kataKunci.isBlank()) {
                    daftar
                } else {
                    daftar.filter { cocokKata(it.kode, it.nama, query = kataKunci) }
                }
            }
            .let { daftar -> tipeProdukFilter?.let { filter -> daftar.filter { item -> filter.contains(item.tipeProduk) } } ?: daftar }
            .filter { item -> item.tipeProduk !in excludeTipeProduk }
            .let { daftar -> if (kategori != "Semua") daftar.filter { item -> item.tipeProduk == kategori } else daftar }
    }
}
