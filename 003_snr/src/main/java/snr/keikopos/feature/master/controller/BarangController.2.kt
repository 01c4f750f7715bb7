package snr.keikopos.feature.master.controller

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
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.laporan.SumberDataStok
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.JenisRepository
import snr.keikopos.shared.repository.LokasiRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.StockPerLokasi
import snr.keikopos.shared.repository.SupplierRepository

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
     * These are read once when the controller is built, so a repository the switcher hands out
     * later is not picked up here.
     */
    val barangRepo: BarangRepository = repositorySwitcher.barangRepository
    val jenisRepo: JenisRepository = repositorySwitcher.jenisRepository
    val lokasiRepo: LokasiRepository = repositorySwitcher.lokasiRepository
    val supplierRepo: SupplierRepository = repositorySwitcher.supplierRepository
    val sumberStok: SumberDataStok = repositorySwitcher.sumberDataStok

    // ── State buat UI ──
    var listJenis by mutableStateOf(listOf<JenisModel>())
    /**
     * Compose sees a change only when a new list or map is assigned to one of these fields. Their
     * types are read-only, so an update means building a replacement value.
     */
    var listLokasi by mutableStateOf(listOf<LokasiModel>())
    var listSupplier by mutableStateOf(listOf<SupplierModel>())
    var listBarang by mutableStateOf(listOf<v_BarangModel>())

    /**
     * This is its own state, not computed from listBarang, searchBarangText or tampilTerhapus, so
     * it changes only when it is assigned again.
     */
    var filteredBarang by mutableStateOf(listOf<v_BarangModel>())

    // Stok per lokasi per barang
    var stockMap by mutableStateOf(mapOf<String, List<StockPerLokasi>>())

    // Stok per varian per barang
    var varianStockMap by mutableStateOf(mapOf<String, List<Pair<String, Double>>>())

    // Stok per batch per barang
    var batchStockMap by mutableStateOf(mapOf<String, List<Triple<String, String, Double>>>())
    var unitStockMap by mutableStateOf(mapOf<String, Pair<Int, Double>>())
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
    var urutNaik by androidx.compose.runtime.mutableStateOf(true)

    // ── State form input ──
    var barang by mutableStateOf(
        BarangModel(
            id = "",
            kodeBrg = initialKode ?: "",
            namaBrg = initialNama ?: "",
            satuan = initialSatuan ?: "PCS",
            hrgJual = initialHpp,
            stokMin = 0.0,
            isi1 = 1,
            isi2 = 1,
            isi3 = 1
        )
    )
    var lokasi by mutableStateOf("TK")
    /**
     * The primitive double state holder keeps the value unboxed on every read and write.
     */
    var stokAwal by mutableDoubleStateOf(0.0)
    /**
     * Tracked apart from stokAwal because 0.0 alone cannot tell an untouched field from a starting
     * stock deliberately entered as zero.
     */
    var stokAwalDiubah by mutableStateOf(false)
    var batchNoBatch by mutableStateOf("")
    var batchTglExpired by mutableStateOf("")
    /**
     * The batch fields keep their own stock value, separate from stokAwal.
     */
    var batchStok by mutableDoubleStateOf(0.0)
    var isEdit by mutableStateOf(false)
    var kodeAwal by mutableStateOf("")
    var kodeBentrok by mutableStateOf<BarangModel?>(null)

    // Multi-price: daftar tipe customer dan harga tambahan per tipe
    var customerTypes by mutableStateOf(listOf<String>())
    /**
     * Keys are meant to match entries in customerTypes. A type with no key here simply has no
     * additional price.
     */
    var additionalPrices by mutableStateOf(mapOf<String, Double>())

    // Tipe usaha perusahaan yang sedang aktif di sesi
    val currentTipeUsaha: String? = sessionManager.currentPerusahaan?.tipeUsaha

    var editGambarBlob by mutableStateOf<ByteArray?>(null)

    // ── Field farmasi ──
    var farmasiKategori by mutableStateOf<Int?>(null)
    var farmasiBentuk by mutableStateOf<Int?>(null)
    var farmasiIndikasi by mutableStateOf("")
    var farmasiKomposisi by mutableStateOf("")
    var farmasiDosis by mutableStateOf("")
    var farmasiAturanPakai by mutableStateOf("")
    var farmasiNoRegBpom by mutableStateOf("")
    var farmasiHet by mutableStateOf("")
    var farmasiKemasan by mutableStateOf<Int?>(null)

    var isLoadingNum by mutableStateOf(false)
    var upgradeMessage by mutableStateOf("")
    var showUpgradeDialog by mutableStateOf(false)

}
