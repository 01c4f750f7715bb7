/*
 * Backs the item master screen. Two top-level functions compute price margins and filter and sort
 * item rows from explicit inputs. BarangController holds observable Compose state and fills it
 * from the repositories exposed by RepositorySwitcher. loadBarangList loads the item list and its
 * per-item lookup maps, then calls refreshFilteredList to rebuild the visible list. selectBarang,
 * checkBarang and generateKodeOtomatis fill the edit form. saveBarang and deleteBarang write
 * through the repository and DatabaseHelper DAOs. The non-suspend wrappers near the end run these
 * calls in the controller's scope, with no-op callbacks when none are given.
 */
package snr.keikopos.feature.master.controller

import snr.keikopos.models.v_BarangModel
import snr.keikopos.util.cocokKata
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.Pair
import kotlin.Triple
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.BarangFarmasiEntity
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.JenisModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.shared.laporan.SumberDataStok
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.JenisRepository
import snr.keikopos.shared.repository.LokasiRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.StockPerLokasi
import snr.keikopos.shared.repository.SupplierRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.DatabaseHelper
import kotlinx.coroutines.launch
import snr.keikopos.global.formatNumber
import snr.keikopos.models.toModel
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.master.buatKodeBarangBerikutnya
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.data.StokAwalStatus
import snr.keikopos.db.dao.HargaTipeForm
import snr.keikopos.db.dao.siapkanUpsertBerkunci
import snr.keikopos.db.dao.simpanHargaBarangDariForm
import snr.keikopos.db.entities.BarangRestoranEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.feature.master.encodeImageToJpegBlob
import snr.keikopos.services.TenantLimitService
import snr.keikopos.shared.repository.KodeSudahDipakaiException
import java.util.UUID
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.pecah.ResepPecahStock
import snr.keikopos.db.entities.CustomerTypeEntity

/*
 * Controller murni-Kotlin untuk fitur Barang.
 *
 * Tanpa sedikitpun import `androidx.compose.*`.
 * Semua fungsi di sini menerima state eksplisit sebagai parameter dan
 * mengembalikan hasil komputasi. Tidak mengakses DAO/Repository.
 */

/**
 * Hitung margin harga-modal ↔ harga jual untuk satu barang.
 *
 * Return margin nol jika hpp/harga tidak tersedia atau harga <= 0.
 */
fun hitungMarginBarang(hpp: Double?, hargaJual: Double?): MarginBarangInfo {
    // A null on either side, or a price of zero or below, yields all-zero margins. The price check
    // also keeps the margin division below from dividing by zero.
    if (hpp == null || hargaJual == null || hargaJual <= 0.0) {
        return MarginBarangInfo(0.0, 0.0, 0.0)
    }
    // Worked example: hpp 8000 and harga 10000 give selisih 2000, a margin of 2000/10000 = 20% and
    // a markup of 2000/8000 = 25%.
    val selisih = hargaJual - hpp
    val persenMargin = if (hargaJual > 0) (selisih / hargaJual) * 100 else 0.0
    // An hpp of zero or less (a free item) gives a markup of 0 instead of a division by zero,
    // while the margin stays at 100%.
    val persenMarkup = if (hpp > 0) (selisih / hpp) * 100 else 0.0
    return MarginBarangInfo(selisih, persenMargin, persenMarkup)
}

/**
 * Saring dan urutkan daftar barang mentah.
 *
 * Langkah: groupBy kode → ambil baris pertama →
 * filter tombstone → pencarian kata → urutkan by field → arah (asc/desc).
 */
fun saringDanUrutBarang(
    listBarang: List<v_BarangModel>,
    searchQuery: String,
    urutKey: String,
    urutNaik: Boolean,
    tampilTerhapus: Boolean = false,
    farmasiIndeks: Map<String, List<String>> = emptyMap()
): List<v_BarangModel> {
    // groupBy keeps keys in first-seen order, so when duplicate rows share a kode the earliest one
    // in the input wins.
    val grouped = listBarang
        .groupBy { it.kode }
        .map { it.value.first() }

    // Rows whose isDeleted is anything other than 0 are dropped unless tampilTerhapus is set.
    val setelahTombstone = if (!tampilTerhapus) grouped.filter { it.isDeleted == 0 } else grouped

    // A blank or whitespace-only query skips matching entirely, so every remaining row stays in.
    val tersaring = if (searchQuery.isBlank()) setelahTombstone else setelahTombstone.filter { b ->
        val farmasiFields = farmasiIndeks[b.kode] ?: emptyList()
        // Pharmacy text from farmasiIndeks is matched along with kode and nama, so a search can
        // hit an item by indication or composition. Items with no entry only match on kode and
        // nama.
        val parts = listOf(b.kode, b.nama) + farmasiFields
        cocokKata(*parts.toTypedArray(), query = searchQuery)
    }

    // Any key other than kode, harga or stok falls back to sorting by name, with a null name
    // sorted as an empty string. A null harga or stok counts as 0.0, so such rows sort with
    // zero-valued ones.
    val sorted = when (urutKey) {
        "kode" -> tersaring.sortedBy { it.kode.lowercase() }
        "harga" -> tersaring.sortedBy { it.harga ?: 0.0 }
        "stok" -> tersaring.sortedBy { it.stok ?: 0.0 }
        else -> tersaring.sortedBy { it.nama?.lowercase() ?: "" }
    }
    // Descending order reverses the whole stable ascending list, so rows with equal keys also come
    // out in reversed input order.
    return if (urutNaik) sorted else sorted.reversed()
}

// Controller master barang: repository dan state layar yang bisa diamati.
class BarangController(
    val repositorySwitcher: RepositorySwitcher,
    val sessionManager: SessionManager,
    val scope: CoroutineScope,
    initialKode: String? = null
,
    initialNama: String? = null
,
    initialHpp: Double? = null
,
    initialSatuan: String? = null
) {
    /**
     * Each repository is read once at construction. Swapping repositories in the switcher later
     * does not affect this controller.
     */
    val barangRepo: BarangRepository = repositorySwitcher.barangRepository
    val jenisRepo: JenisRepository = repositorySwitcher.jenisRepository
    val lokasiRepo: LokasiRepository = repositorySwitcher.lokasiRepository
    val supplierRepo: SupplierRepository = repositorySwitcher.supplierRepository
    val sumberStok: SumberDataStok = repositorySwitcher.sumberDataStok

    // ── State buat UI ──
    var listJenis by mutableStateOf(listOf<JenisModel>())
    var listLokasi by mutableStateOf(listOf<LokasiModel>())
    var listSupplier by mutableStateOf(listOf<SupplierModel>())
    /**
     * Raw rows from loadBarangList in ResepPecahStock order. filteredBarang below is the list the
     * screen shows and is only rebuilt by refreshFilteredList.
     */
    var listBarang by mutableStateOf(listOf<v_BarangModel>())

    var filteredBarang by mutableStateOf(listOf<v_BarangModel>())

    // Stok per lokasi per barang
    var stockMap by mutableStateOf(mapOf<String, List<StockPerLokasi>>())

    // Stok per varian per barang
    var varianStockMap by mutableStateOf(mapOf<String, List<Pair<String, Double>>>())

    // Stok per batch per barang
    var batchStockMap by mutableStateOf(mapOf<String, List<Triple<String, String, Double>>>())
    /**
     * Keyed by item code: the number of available units paired with the sum of their stok.
     */
    var unitStockMap by mutableStateOf(mapOf<String, Pair<Int, Double>>())
    /**
     * Keyed by item code: customer-type name, or type id when the type is unknown, paired with its
     * price.
     */
    var hargaCustomerMap by mutableStateOf(mapOf<String, List<Pair<String, Double>>>())

    var multiPriceMap by mutableStateOf(mapOf<String, List<BarangMultiPriceModel>>())

    // Data farmasi per barang
    var farmasiMap by mutableStateOf(mapOf<String, BarangFarmasiEntity>())

    // ── State pencarian ──
    var searchBarangText by mutableStateOf("")

    // Toggle: tampil barang terhapus di master barang?
    var tampilTerhapus by mutableStateOf(false)

    // --- Sort state ---
    // naik = true → urutan naik (A→Z), false → urutan turun
    var urutKey by androidx.compose.runtime.mutableStateOf("nama")
    /**
     * urutKey takes "kode", "harga", "stok" or anything else for name order, as read by
     * saringDanUrutBarang.
     */
    var urutNaik by androidx.compose.runtime.mutableStateOf(true)

    // ── State form input ──
    var barang by mutableStateOf(
        BarangModel(
            id = "",
            kode = initialKode ?: "",
            nama = initialNama ?: "",
            satuan = initialSatuan ?: "PCS",
            hpp = initialHpp,
            stokMin = 0.0,
            isi1 = 1,
            isi2 = 1,
            isi3 = 1
        )
    )
    /**
     * The form's location, used when reading and writing opening stock and batch rows. loadMasters
     * replaces this default when no loaded location has that code.
     */
    var lokasi by mutableStateOf("TK")
    var stokAwal by mutableDoubleStateOf(0.0)
    /**
     * Set only by ubahStokAwal. saveBarang writes opening stock only when it is true, so just
     * loading an item never overwrites its stock.
     */
    var stokAwalDiubah by mutableStateOf(false)
    var batchNoBatch by mutableStateOf("")
    var batchTglExpired by mutableStateOf("")
    var batchStok by mutableDoubleStateOf(0.0)
    var isEdit by mutableStateOf(false)
    /**
     * The code the item had when it was selected. In edit mode saveBarang saves under this code,
     * so changing the code field of an existing item does not rename it.
     */
    var kodeAwal by mutableStateOf("")
    /**
     * Set when saveBarang hits a code clash; cleared by selectBarang and resetBarang.
     */
    var kodeBentrok by mutableStateOf<KodeSudahDipakaiException?>(null)

    // Multi-price: daftar tipe customer dan harga tambahan per tipe
    var customerTypes by mutableStateOf(listOf<CustomerTypeEntity>())
    /**
     * Keyed by customer-type name, not id. saveBarang maps names back to active type ids and drops
     * any name without a match.
     */
    var additionalPrices by mutableStateOf(mapOf<String, Double>())

    // Tipe usaha perusahaan yang sedang aktif di sesi
    val currentTipeUsaha: String? = sessionManager.currentPerusahaan?.tipeUsaha

    /**
     * Image bytes of the item being edited, loaded only for F&B companies.
     */
    var editGambarBlob by mutableStateOf<ByteArray?>(null)

    // ── Field farmasi ──
    var farmasiKategori by mutableStateOf<String?>(null)
    var farmasiBentuk by mutableStateOf<String?>(null)
    var farmasiIndikasi by mutableStateOf("")
    var farmasiKomposisi by mutableStateOf("")
    var farmasiDosis by mutableStateOf("")
    var farmasiAturanPakai by mutableStateOf("")
    var farmasiNoRegBpom by mutableStateOf("")
    var farmasiHet by mutableStateOf("")
    var farmasiKemasan by mutableStateOf<String?>(null)

    /**
     * True only while generateKodeOtomatis is running; the finally block always resets it.
     */
    var isLoadingNum by mutableStateOf(false)
    var upgradeMessage by mutableStateOf("")
    var showUpgradeDialog by mutableStateOf(false)

    // ── Loaders ───────────────────────────────────────────────────────────────

    suspend fun loadMasters() {
        // The three lists load in order inside one try. If an earlier call throws, the later lists
        // keep their old values and the error is only printed.
        try {
            // sortedBy is stable: the type with code "-" moves to the front and the rest keep
            // repository order.
            listJenis = jenisRepo.getJenisList()
                .map { JenisModel(it.id, it.kode, it.nama) }
                .sortedBy { if (it.kode == "-") 0 else 1 }
            listLokasi = lokasiRepo.getLokasiList()
                .map { LokasiModel(it.id, it.kode, it.nama) }
            listSupplier = supplierRepo.getSupplierList()
                .map { SupplierModel(it.id, it.kode, it.nama) }
            // Fall back to the first lokasi when the selected one is not in the list
            if (listLokasi.isNotEmpty() && listLokasi.none { it.kode == lokasi }) {
                lokasi = listLokasi.first().kode
            }
        } catch (e: Exception) {
            println("Error loading masters: ${e.message}")
        }
    }

    suspend fun loadCustomerPricesForCurrentBarang() {
        try {
            // Keeps only active, non-deleted types. Default types come first because false sorts
            // before true, then the rest sort by upper-cased name.
            val rawTypes = barangRepo.getCustomerTypeAfter(0)
                .filter { it.isDeleted == 0 && it.isActive == 1 }
                .sortedWith(compareBy({ it.isDefault == 0 }, { it.nama.uppercase() }))
            customerTypes = rawTypes

            val db = DatabaseHelper.database

            // In create mode only customerTypes is refreshed; additionalPrices keeps whatever the
            // form already holds.
            if (isEdit && barang.kode.isNotEmpty()) {
                // Ambil semua harga customer untuk barang ini (by kodeBarang)
                val prices = barangRepo.getBarangHargaCustomerAfter(0)
                    .filter { it.isDeleted == 0 && it.kodeBarang == barang.kode }

                // Load gambar Restoran untuk mode Edit
                if (currentTipeUsaha == "F&B") {
                    val br = db.barangRestoranDao().selectByKodeBarang(barang.kode)
                    // When the item has no restaurant row, this clears any image left over from a
                    // previous item.
                    editGambarBlob = br?.gambarBlob
                }

                // additionalPrices keyed by nama customer type
                val ctIdToNama = customerTypes.associate { it.id to it.nama }
                // A price whose type id is not among the active types is keyed by the raw id. If
                // two prices map to the same key, the later one wins.
                additionalPrices = prices.associate { p ->
                    (ctIdToNama[p.customerTypeId] ?: p.customerTypeId) to p.harga
                }
            }
        } catch (e: Exception) {
            println("Error loading customer prices: ${e.message}")
        }
    }

    fun refreshFilteredList() {
        // Searchable farmasi text per item code, used by the filter
        val farmasiIndeks = farmasiMap.mapValues { (_, f) ->
            listOfNotNull(f.indikasi, f.komposisi, f.dosis, f.aturanPakai, f.noRegBpom, f.kategoriObat)
        }
        // Must run after listBarang, farmasiMap, the search text or the sort and deleted toggles
        // change. Nothing here recomputes filteredBarang on its own.
        filteredBarang = saringDanUrutBarang(
            listBarang, searchBarangText, urutKey,
            urutNaik, tampilTerhapus, farmasiIndeks
        )
    }

    fun selectBarang(item: v_BarangModel) {
        // The form fields change at once. Pharmacy data, stock, batches and prices arrive later
        // from the coroutine below, so a caller reading them right after this returns sees old
        // values.
        barang = item.toModel()
        kodeAwal = item.kode
        isEdit = true
        kodeBentrok = null

        scope.launch {
            // For non-pharmacy companies the pharmacy fields are not touched and keep their
            // previous values.
            if (currentTipeUsaha == "APOTEK") {
                try {
                    val bf = barangRepo.getBarangFarmasiByBarang(item.kode)
                    // With no pharmacy row every pharmacy field is cleared, so nothing carries
                    // over from the previously selected item.
                    if (bf != null) {
                        farmasiKategori = bf.kategoriObat
                        farmasiBentuk = bf.bentukSediaan
                        farmasiIndikasi = bf.indikasi ?: ""
                        farmasiKomposisi = bf.komposisi ?: ""
                        farmasiDosis = bf.dosis ?: ""
                        farmasiAturanPakai = bf.aturanPakai ?: ""
                        farmasiNoRegBpom = bf.noRegBpom ?: ""
                        // het is shown through formatNumber. saveBarang strips commas before
                        // parsing it back, so a grouped value such as 12,500 round-trips to
                        // 12500.0.
                        farmasiHet = bf.het?.formatNumber() ?: ""
                        farmasiKemasan = bf.kemasan
                    } else {
                        farmasiKategori = null
                        farmasiBentuk = null
                        farmasiIndikasi = ""
                        farmasiKomposisi = ""
                        farmasiDosis = ""
                        farmasiAturanPakai = ""
                        farmasiNoRegBpom = ""
                        farmasiHet = ""
                        farmasiKemasan = null
                    }
                } catch (e: Exception) {
                    println("Error loading farmasi: ${e.message}")
                }
            }
            try {
                val stockList = sumberStok.stockKode(item.kode).filter { it.isDeleted == 0 }
                // Opening stock comes from the row for the form's current lokasi at the moment the
                // coroutine runs. When no row matches, the field shows 0.0.
                val stockCurrent = stockList.firstOrNull { it.lokasi == lokasi }
                stokAwal = stockCurrent?.awal ?: 0.0
                // Loading never counts as a user change, so a later save leaves the stored opening
                // stock alone unless ubahStokAwal is called.
                stokAwalDiubah = false

                val allBatch = sumberStok.batchBarang(item.kode).filter { it.isDeleted == 0 && it.stok > 0.0 }
                // Only the first non-empty, non-deleted batch in the order returned by sumberStok
                // fills the batch fields; other batches are not shown in the form.
                if (allBatch.isNotEmpty()) {
                    val firstBatch = allBatch.first()
                    batchNoBatch = firstBatch.noBatch
                    batchTglExpired = firstBatch.tglExpired ?: ""
                    batchStok = firstBatch.stok
                } else {
                    batchNoBatch = ""
                    batchTglExpired = ""
                    batchStok = 0.0
                }
            } catch (e: Exception) {
                println("Error loading stok awal: ${e.message}")
                // On failure the stock and batch fields are reset instead of left holding the
                // previous item's values.
                stokAwal = 0.0
                stokAwalDiubah = false
                batchNoBatch = ""
                batchTglExpired = ""
                batchStok = 0.0
            }
            // Runs after isEdit is already true, so the item's customer prices and image load too.
            loadCustomerPricesForCurrentBarang()
        }
    }

    fun resetBarang() {
        isEdit = false
        kodeAwal = ""
        kodeBentrok = null
        // Positional arguments to BarangModel; they must follow its constructor order if that
        // class changes.
        barang = BarangModel("", "", null, null, "PCS", null, null, 0.0, null, 1, 1, 1)
        // The location goes back to the first loaded location; with no locations loaded it keeps
        // its current value.
        if (listLokasi.isNotEmpty()) lokasi = listLokasi.first().kode
        farmasiKategori = null
        farmasiBentuk = null
        farmasiIndikasi = ""
        farmasiKomposisi = ""
        farmasiDosis = ""
        farmasiAturanPakai = ""
        farmasiNoRegBpom = ""
        farmasiHet = ""
        farmasiKemasan = null
        stokAwal = 0.0
        stokAwalDiubah = false
        batchNoBatch = ""
        batchTglExpired = ""
        batchStok = 0.0
        editGambarBlob = null
        additionalPrices = emptyMap()
    }

    suspend fun generateKodeOtomatis(onPesan: suspend (String, ToastLevel) -> Unit) {
        val jenis = barang.jenis
        // Without a type there is no prefix, so the user gets a warning and nothing else changes.
        if (jenis.isNullOrEmpty()) { onPesan("Pilih Jenis terlebih dahulu", ToastLevel.Warning); return }
        isLoadingNum = true
        try {
            val prefix = barang.jenis!!

            // YYMM
            val fullDate = DateTimeUtils.getCurrentDateString()
            // Takes characters 2–3 and 5–6 of the date string. For a year-month-day string with a
            // four-digit year, that is the two-digit year followed by the month.
            val yyyy = fullDate.substring(2, 4)
            val mm = fullDate.substring(5, 7)
            val datePart = "$yyyy$mm"

            // Codes from all active items are passed as the existing codes from which
            // buatKodeBarangBerikutnya builds the next code.
            val vBarangListSemua = barangRepo.getVBarangListSemua()
            val listKodePesanan = vBarangListSemua.map { it.kode }

            val newKode = buatKodeBarangBerikutnya(prefix, datePart, listKodePesanan)

            barang = barang.copy(kode = newKode)

            // If the new code already belongs to an active item, the form switches to editing that
            // item instead of creating a duplicate.
            val data = barangRepo.getVBarangByKode(newKode)

            if (data != null) {
                selectBarang(data)
                isEdit = true
            } else {
                isEdit = false
            }


        } catch (e: Exception) {
            onPesan("Error GetNum: ${e.message}", ToastLevel.Danger)
        } finally {
            isLoadingNum = false
        }
    }

    suspend fun checkBarang() {
        if (this.barang.kode.isNotEmpty()) {
            try {
                // Cek BarangModel yang aktif
                var v_BarangModel = barangRepo.getVBarangByKode(this.barang.kode)

                if (v_BarangModel == null) {
                    // Jika tidak ditemukan, cari di yang soft deleted
                    v_BarangModel = barangRepo.getVBarangByKodeTermasukTerhapus(this.barang.kode)
                }

                if (v_BarangModel != null) {
                    // Jika ketemu, set data ke controller
                    selectBarang(v_BarangModel)
                } else {
                    // Jika barang tidak ada, reset mode edit
                    isEdit = false
                }

            } catch (e: Exception) {
                // A blank code skips the lookup, and lookup errors are only printed, leaving the
                // form unchanged.
                println("Error checking barang: ${e.message}")
            }
        }
    }

    /**
     * Saves the item being edited together with its image, customer-type prices, opening stock, batch
     * and pharmacy data. It keeps form state between saves.
     */
    // ========== SAVE BARANG ==========
    suspend fun saveBarang(
        onPesan: suspend (String, ToastLevel) -> Unit,
        onResult: ((v_BarangModel) -> Unit)?
    ): Boolean {
        try {
            val currentUserId = sessionManager.userId
            // A missing session stops the save before anything is written.
            if (currentUserId.isNullOrEmpty()) {
                onPesan("Sesi tidak valid", ToastLevel.Warning)
                return false
            }

            // Tenant limits
            var boleh = true
            // The limit applies only to new items. For example, with 100 items stored the check is
            // made for 101, so a package allowing 100 blocks the save.
            if (!isEdit) {
                try {
                    val limits = TenantLimitService.getLimitsFromSession()
                    val currentItems = barangRepo.getBarangCount()
                    if (!TenantLimitService.isWithinItemsLimit(currentItems + 1, limits)) {
                        upgradeMessage = "Batas jumlah barang tercapai untuk paket Anda. " +
                            TenantLimitService.describeLimits(limits)
                        showUpgradeDialog = true
                        boleh = false
                        onPesan(upgradeMessage, ToastLevel.Warning)
                        return false
                    }
                } catch (e: Exception) {
                    // If the limit check itself fails, the error is only printed and the save goes
                    // on.
                    println("Tenant limit check failed: ${e.message}")
                }
            }
            if (!boleh) return false

            val now = DateTimeUtils.getCurrentDateTimeString()

            // A new item gets a fresh UUID, while an edited one keeps its id and original code.
            // createdAt comes from the form, then from the stored row, then falls back to now.
            val finalBarang = barang.copy(
                id = if (isEdit) barang.id else UUID.randomUUID().toString(),
                kode = if (isEdit) kodeAwal.ifBlank { barang.kode } else barang.kode,
                createdAt = if (isEdit) barang.createdAt ?: DatabaseHelper.database.barangDao().selectByKode(kodeAwal.ifBlank { barang.kode })?.createdAt ?: now else now,
                updatedAt = now,
                updatedBy = currentUserId
            )

            // Simpan barang
            barangRepo.saveBarang(finalBarang)

            // Save gambar ke barang_restoran
            if (currentTipeUsaha == "F&B" && !finalBarang.gambarPath.isNullOrBlank()) {
                try {
                    val barangRestoranDao = DatabaseHelper.getDatabase().barangRestoranDao()
                    val existing = barangRestoranDao.selectByKodeBarang(finalBarang.kode)
                    
                    // The image file is re-encoded on every F&B save that has a path.
                    val blobData = encodeImageToJpegBlob(finalBarang.gambarPath!!, 600, 400)
                    if (existing != null) {
                        // maxOf keeps rowVersion from going backwards if the stored version is
                        // ahead of this device's clock. syncStatus 0 and isDeleted 0 revive and
                        // re-mark the row.
                        val updated = existing.copy(
                            rowVersion = maxOf(existing.rowVersion, System.currentTimeMillis()),
                            gambarBlob = blobData,
                            isDeleted = 0,
                            syncStatus = 0
                        )
                        barangRestoranDao.upsert(updated)
                    } else {
                        val entity = BarangRestoranEntity(
                            id = UUID.randomUUID().toString(),
                            kodeBarang = finalBarang.kode,
                            gambarBlob = blobData
                        )
                        barangRestoranDao.upsert(entity)
                    }
                } catch (e: Exception) {
                    println("Error saving gambar: ${e.message}")
                }
            }

            // Save additional prices per customer type
            try {
                val db = DatabaseHelper.getDatabase()
                val ctDao = db.customerTypeDao()
                val allTypes = ctDao.selectAllActive()
                // Form prices are keyed by type name. Names without an active type of that name
                // are dropped, and the timestamp below is passed along with the list.
                val harga = additionalPrices.mapNotNull { (tipeNama, hargaTipe) ->
                    allTypes.find { it.nama == tipeNama }?.let { HargaTipeForm(it.id, it.nama, hargaTipe) }
                }
                db.barangHargaCustomerDao().simpanHargaBarangDariForm(
                    finalBarang.kode, harga, System.currentTimeMillis()
                )
            } catch (e: Exception) {
                // Each side write from here on sits in its own try, so a failure is only printed
                // and the save still reports success.
                println("Error saving customer prices: ${e.message}")
            }

            // Save stok awal — hanya kalau diubah
            if (stokAwalDiubah && StokAwalStatus.bisaDiubah(sessionManager.stokAwalStatus)) {
                try {
                    barangRepo.updateStockAwal(finalBarang.kode, lokasi, stokAwal)
                } catch (e: Exception) {
                    println("Error setting stokAwal: ${e.message}")
                }
            }

            // Save ke BatchStock (apotek)
            if (currentTipeUsaha == "APOTEK" && batchNoBatch.isNotBlank() && batchStok > 0) {
                try {
                    val db = DatabaseHelper.getDatabase()
                    val batchStockDao = db.batchStockDao()
                    val nowTime = System.currentTimeMillis()
                    val batchId = UUID.randomUUID().toString()
                    val tglExpFormatted = try {
                        if (batchTglExpired.isNotBlank()) {
                            val parts = batchTglExpired.split("/")
                            // Three slash-separated parts d/m/y are reordered to y-mm-dd, with day
                            // and month padded to two digits. Any other shape is kept as typed,
                            // and a blank value becomes null.
                            if (parts.size == 3) "${parts[2]}-${parts[1].padStart(2, '0')}-${parts[0].padStart(2, '0')}"
                            else batchTglExpired
                        } else null
                    } catch (_: Exception) { null }

                    // Positional arguments to BatchStockEntity. The batch's cost is taken from the
                    // form's hpp, with 0.0 when it is null.
                    val entity = BatchStockEntity(
                        batchId,
                        finalBarang.kode,
                        batchNoBatch.trim(),
                        lokasi,
                        tglExpFormatted,
                        batchStok,
                        0,
                        barang.hpp ?: 0.0,
                        nowTime,
                        0
                    )
                    // Siapkan batch berkunci (kodeBarang, noBatch, lokasi); null kalau kuncinya
                    // dipakai baris aktif lain
                    val batchFinal = DatabaseHelper.getDatabase().siapkanUpsertBerkunci(
                        "BatchStock",
                        listOf(
                            "kodeBarang" to finalBarang.kode,
                            "noBatch" to batchNoBatch.trim(),
                            "lokasi" to lokasi
                        ),
                        entity,
                        { it.id },
                        { baru, baris -> baru.copy(id = baris.id) },
                        true
                    )
                    if (batchFinal == null) {
                        // Kuncinya masih dipakai baris aktif lain → lewati
                        println("[BarangController] BatchStock ${batchNoBatch} dilewati: kuncinya dipakai baris aktif lain")
                    } else {
                        batchStockDao.upsert(batchFinal)
                        println("[BarangController] BatchStock saved: ${batchNoBatch}, stok=$batchStok, lokasi=$lokasi")
                    }
                } catch (e: Exception) {
                    println("Error saving batchStock: ${e.message}")
                }
            }

            // Save farmasi data (apotek only); semua field kosong → data farmasi dihapus
            if (currentTipeUsaha == "APOTEK") {
                try {
                    val db = DatabaseHelper.getDatabase()
                    val farmasiDao = db.barangFarmasiDao()
                    // Blank text fields count as empty, the same as null selections, so a form
                    // with only whitespace still deletes the pharmacy row.
                    val allEmpty = farmasiKategori == null && farmasiBentuk == null &&
                            farmasiIndikasi.ifBlank { null }.let { it == null } &&
                            farmasiKomposisi.ifBlank { null }.let { it == null } &&
                            farmasiDosis.ifBlank { null }.let { it == null } &&
                            farmasiAturanPakai.ifBlank { null }.let { it == null } &&
                            farmasiNoRegBpom.ifBlank { null }.let { it == null } &&
                            farmasiHet.isBlank() && farmasiKemasan == null
                    if (!allEmpty) {
                        val hetValue = farmasiHet.replace(",", "").toDoubleOrNull()
                        // The id is derived from the item code, so each item has one pharmacy row
                        // that repeated saves overwrite. het falls to null when it cannot be
                        // parsed.
                        farmasiDao.upsert(
                            BarangFarmasiEntity(
                                "BF-${finalBarang.kode}",
                                finalBarang.kode,
                                farmasiKategori,
                                farmasiBentuk,
                                farmasiIndikasi.ifBlank { null },
                                farmasiKomposisi.ifBlank { null },
                                farmasiDosis.ifBlank { null },
                                farmasiAturanPakai.ifBlank { null },
                                farmasiNoRegBpom.ifBlank { null },
                                hetValue,
                                farmasiKemasan,
                                System.currentTimeMillis(),
                                0,
                                0,
                                null,
                                null
                            )
                        )
                    } else {
                        farmasiDao.deleteByBarang(finalBarang.kode)
                    }
                    // The whole pharmacy map is reloaded so the search index sees the change.
                    // filteredBarang itself stays as it is until refreshFilteredList runs.
                    farmasiMap = try {
                        db.barangFarmasiDao().selectAll().associateBy { it.kodeBarang }
                    } catch (e: Exception) {
                        emptyMap()
                    }
                    println("[BarangController] BarangFarmasi saved for ${finalBarang.kode}")
                } catch (e: Exception) {
                    println("Error saving farmasi: ${e.message}")
                }
            }

            onPesan("Data berhasil disimpan", ToastLevel.Success)

            // Update state & lanjut load di background (tidak blokir callback)
            isEdit = true
            barang = finalBarang
            // onResult runs later in the scope, after saveBarang has returned. It is skipped when
            // the saved code is not found in the item view.
            scope.launch {
                val hasil = barangRepo.getVBarangByKode(finalBarang.kode)
                if (hasil != null) onResult?.invoke(hasil)
            }
            return true
        } catch (e: KodeSudahDipakaiException) {
            // Kode sudah dipakai: barang tak tersimpan, tampilkan dialog bentrok
            kodeBentrok = e
            onPesan(e.message ?: "Kode sudah dipakai", ToastLevel.Warning)
            return false
        } catch (e: Exception) {
            onPesan("Error Save: ${e.message}", ToastLevel.Danger)
            return false
        }
    }

    suspend fun deleteBarang(onPesan: suspend (String, ToastLevel) -> Unit): Boolean {
        // Only an item selected for editing can be deleted; in create mode this returns false and
        // nothing happens.
        if (!isEdit) return false
        try {
            // Deletion goes by id, while the pharmacy row below is removed by code, both read from
            // the form before resetBarang clears it.
            barangRepo.deleteBarang(barang.id)

            // Pharmacy businesses also keep farmasi data per item
            if (currentTipeUsaha == "APOTEK") {
                try {
                    val dao = DatabaseHelper.database.barangFarmasiDao()
                    dao.deleteByBarang(barang.kode)
                    farmasiMap = farmasiMap.toMutableMap().apply { remove(barang.kode) }
                } catch (e: Exception) {
                    println("Error deleting farmasi: ${e.message}")
                }
            }
            onPesan("Data berhasil dihapus", ToastLevel.Success)
            // The form is cleared before the list reloads, so the deleted item is no longer shown
            // in the editor.
            resetBarang()
            scope.launch {
                try {
                    // A sync failure is only printed and does not stop the list reload.
                    BackgroundSyncManager.triggerMasterSync()
                } catch (e: Exception) {
                    println("Background sync trigger failed: ${e.message}")
                }
                loadBarangList()
            }
            return true
        } catch (e: Exception) {
            onPesan("Error Delete: ${e.message}", ToastLevel.Danger)
            return false
        }
    }

    suspend fun muatDataMaster() {
        loadMasters()
    }

    suspend fun muatDaftarBarang() {
        loadBarangList()
    }

    /**
     * Read fresh from the session on every access, so it follows status changes without reloading.
     */
    val stokAwalTerkunci: Boolean
        get() = !StokAwalStatus.bisaDiubah(sessionManager.stokAwalStatus)

    fun ubahStokAwal(nilai: Double) {
        // While opening stock is locked, input is ignored and the change flag stays false.
        if (!stokAwalTerkunci) {
            stokAwal = nilai
            stokAwalDiubah = true
        }
    }

    fun pilihBarang(item: v_BarangModel) = selectBarang(item)

    fun resetForm() = resetBarang()

    fun toggleTampilTerhapus(aktif: Boolean) {
        tampilTerhapus = aktif
        scope.launch { loadBarangList() }
    }

    fun generateAutoKode(onPesan: (suspend (String, ToastLevel) -> Unit)? = null) {
        scope.launch { generateKodeOtomatis(onPesan ?: { _, _ -> }) }
    }

    fun simpanBarang(
        onPesan: (suspend (String, ToastLevel) -> Unit)? = null,
        onResult: ((v_BarangModel) -> Unit)? = null
    ) {
        // Fire-and-forget: the Boolean result of saveBarang is dropped, so callers learn the
        // outcome only through the callbacks.
        scope.launch { saveBarang(onPesan ?: { _, _ -> }, onResult = onResult) }
    }

    fun hapusBarang(onPesan: (suspend (String, ToastLevel) -> Unit)? = null) {
        scope.launch { deleteBarang(onPesan ?: { _, _ -> }) }
    }

    suspend fun loadBarangList() {
        // Errors from these two calls are not caught and leave every map below unchanged.
        val rawBarang = if (tampilTerhapus) {
            barangRepo.getVBarangListTermasukTerhapus()
        } else {
            barangRepo.getVBarangListSemua()
        }
        listBarang = ResepPecahStock.urutkanProduk(rawBarang)

        // A failed stock read becomes an empty map, so every item then reports its fallback in
        // totalStok.
        val allStock = try { sumberStok.stockSemua() } catch (e: Exception) { emptyList() }
        // Rows with a null code are grouped under the empty-string key.
        stockMap = allStock
            .filter { it.isDeleted == 0 }
            .groupBy { it.kode ?: "" }
            .mapValues { (_, list) ->
                list.map { StockPerLokasi(it.lokasi ?: "", it.stok) }
            }

        try {
            val allVarian = sumberStok.varianSemua()
            // Only variants with positive stock are kept.
            varianStockMap = allVarian.filter { it.isDeleted == 0 && it.stok > 0.0 }
                .groupBy { it.kodeBarang }
                .mapValues { (_, list) ->
                    list.map { v ->
                        val nama = buildString {
                            // The name is nilai1, then nilai2 after a slash when present. For
                            // example, nilai1 Merah and nilai2 XL give Merah/XL, and a null nilai1
                            // with nilai2 XL gives /XL.
                            append(v.nilai1 ?: "")
                            if (v.nilai2 != null) append("/${v.nilai2}")
                        }
                        nama to v.stok
                    }
                }
        } catch (e: Exception) { varianStockMap = emptyMap() }

        try {
            val batches = sumberStok.batchSemua()
            // Only batches with positive stock are kept, as (noBatch, lokasi, stok) triples.
            batchStockMap = batches.filter { it.isDeleted == 0 && it.stok > 0.0 }
                .groupBy { it.kodeBarang }
                .mapValues { (_, list) ->
                    list.map { Triple(it.noBatch, it.lokasi, it.stok) }
                }
        } catch (e: Exception) { batchStockMap = emptyMap() }

        try {
            // Only units with status TERSEDIA count. For example, three units with stok 1.0 each
            // give the pair (3, 3.0).
            val units = sumberStok.unitSemua()
                .filter { it.isDeleted == 0 && it.status == "TERSEDIA" }
            unitStockMap = units.groupBy { it.kodeBarang }
                .mapValues { (_, list) -> list.size to list.sumOf { it.stok } }
        } catch (e: Exception) { unitStockMap = emptyMap() }

        // Multi-customer pricing
        try {
            val prices = barangRepo.getBarangHargaCustomerAfter(0).filter { it.isDeleted == 0 }
            val cTypes = barangRepo.getCustomerTypeAfter(0)
                .filter { it.isDeleted == 0 }
                .sortedWith(compareBy({ it.sortOrder }, { it.nama }))
            val typeMap = cTypes.associate { it.id to it.nama }
            // Type names come from all non-deleted types, active or not. A price whose type is
            // missing keeps the raw id as its label.
            hargaCustomerMap = prices.groupBy { it.kodeBarang }
                .mapValues { (_, list) ->
                    list.map { (typeMap[it.customerTypeId] ?: it.customerTypeId) to it.harga }
                }
        } catch (e: Exception) { hargaCustomerMap = emptyMap() }
        try {
            val multi = barangRepo.getMultiPriceAfter(0)
                .filter { it.isDeleted == 0 }
            // Rows with a null code are grouped under the empty-string key.
            multiPriceMap = multi.groupBy { it.kode ?: "" }
        } catch (e: Exception) { multiPriceMap = emptyMap() }

        // APOTEK
        if (currentTipeUsaha == "APOTEK") {
            // For other business types farmasiMap is not reloaded here and keeps its previous
            // contents.
            try {
                val farmasiList = barangRepo.getBarangFarmasiAfter(0)
                    .filter { it.isDeleted == 0 }
                farmasiMap = farmasiList.associateBy { it.kodeBarang }
            } catch (e: Exception) { farmasiMap = emptyMap() }
        }

        // Runs last, so the filter sees the new list and the new pharmacy index together.
        refreshFilteredList()
    }

    /**
     * Recomputed from the form on every read, so it always matches the current hpp and price.
     */
    val marginInfo: MarginBarangInfo
        get() = hitungMarginBarang(barang.hpp, barang.harga)

    // Sum of stock over all locations; falls back when no location rows exist.
    fun totalStok(kode: String, fallback: Double? = 0.0): Double {
        val list = stockMap[kode]
        // For example, rows of 5.0 and 3.0 give 8.0. With no rows the fallback is returned, and a
        // null fallback gives 0.0.
        return if (list.isNullOrEmpty()) fallback ?: 0.0 else list.sumOf { it.stok }
    }
}
