package snr.keikopos.feature.master.controller

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.formatNumber
import snr.keikopos.models.BarangModel
import snr.keikopos.models.toEntity
import snr.keikopos.models.toModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.laporan.SumberDataStok
import snr.keikopos.shared.repository.BarangRepository

/**
 * Excerpt: this part of BarangController holds the logic that refreshes the filtered
 * item list, selects an item for editing and loads its farmasi, stock and batch data,
 * and resets the editing state. The members it uses from other parts are:
 *
 *   val listLokasi: List<LokasiModel>
 *   val listBarang: List<v_BarangModel>
 *   var filteredBarang: List<v_BarangModel>
 *   val farmasiMap: Map<String, BarangFarmasiEntity>
 *   val searchBarangText: String
 *   val tampilTerhapus: Boolean
 *   val urutKey: String
 *   val urutNaik: Boolean
 *   var barang: BarangModel
 *   var lokasi: String
 *   var stokAwal: Double
 *   var stokAwalDiubah: Boolean
 *   var batchNoBatch: String
 *   var batchTglExpired: String
 *   var batchStok: Double
 *   var edit: Boolean
 *   var kodeAwal: String
 *   var kodeBentrok: KodeSudahDipakaiException?
 *   var additionalPrices: Map<String, Double>
 *   val currentTipeUsaha: String
 *   var farmasiKategori: String?
 *   var farmasiBentuk: String?
 *   var farmasiIndikasi: String
 *   var farmasiKomposisi: String
 *   var farmasiDosis: String
 *   var farmasiAturanPakai: String
 *   var farmasiNoRegBpom: String
 *   var farmasiHet: String
 *   var farmasiKemasan: String?
 *   var editGambarBlob: ByteArray?
 *   suspend fun loadCustomerPricesForCurrentBarang()
 */
class BarangController(
    private val scope: CoroutineScope,
    val barangRepo: BarangRepository,
    val sumberStok: SumberDataStok
) {

    fun refreshFilteredList() {
        // Searchable farmasi text per item code, used by the filter
        val farmasiIndeks = farmasiMap.mapValues { (_, f) ->
            listOf(f.indikasi, f.komposisi, f.dosis, f.aturanPakai, f.noRegBpom, f.kategoriObat)
        }
        filteredBarang = saringDanUrutBarang(
            listBarang, searchBarangText, urutKey,
            urutNaik, tampilTerhapus, farmasiIndeks
        )
    }

    fun selectBarang(item: v_BarangModel) {
        barang = item.toModel()
        kodeAwal = item.kode
        edit = true
        // A code conflict recorded for a previously selected item must not carry over to this one.
        kodeBentrok = null

        // Only the fields above are set before returning. The farmasi, stock, batch and customer
        // price fields fill in later inside this coroutine, so they can briefly hold the previous
        // item's values.
        scope.launch {
            // For any other business type the farmasi fields are not touched here and keep
            // whatever they held before.
            if (currentTipeUsaha == "APOTEK") {
                try {
                    val bf = barangRepo.getBarangFarmasiByBarang(item.kode)?.toEntity()
                    if (bf != null) {
                        farmasiKategori = bf.kategoriObat
                        farmasiBentuk = bf.bentukSediaan
                        farmasiIndikasi = bf.indikasi ?: ""
                        farmasiKomposisi = bf.komposisi ?: ""
                        farmasiDosis = bf.dosis ?: ""
                        farmasiAturanPakai = bf.aturanPakai ?: ""
                        farmasiNoRegBpom = bf.noRegBpom ?: ""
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
                    // On failure the farmasi fields are left unchanged, possibly from the previous
                    // item.
                    println("Error loading farmasi: ${e.message}")
                }
            }
            try {
                val stockList = sumberStok.stockKode(item.kode).filter { it.isDeleted == 0 }
                // Only the row for the currently selected lokasi counts. With no such row the
                // initial stock is 0.0.
                val stockCurrent = stockList.firstOrNull { it.lokasi == lokasi }
                stokAwal = stockCurrent?.awal ?: 0.0
                // The value just loaded is marked as unchanged.
                stokAwalDiubah = false

                // Only non-deleted batches with stock above zero are candidates. The first one in
                // the order returned by sumberStok is shown.
                val allBatch = sumberStok.batchBarang(item.kode).filter { it.isDeleted == 0 && it.stok > 0.0 }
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
                // Clear every stock and batch field so none keeps a value from the previous item.
                stokAwal = 0.0
                stokAwalDiubah = false
                batchNoBatch = ""
                batchTglExpired = ""
                batchStok = 0.0
            }
            // Runs after both loads, whether or not either of them failed.
            loadCustomerPricesForCurrentBarang()
        }
    }

    fun resetBarang() {
        edit = false
        kodeAwal = ""
        kodeBentrok = null
        barang = BarangModel("", "", null, null, "PCS", null, null, 0.0, null, 1, 1, 1)
        // With no locations, lokasi keeps its current value.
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

}
