package snr.keikopos.feature.master.controller

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.models.BarangModel
import snr.keikopos.models.JenisModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.toEntity
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.JenisRepository
import snr.keikopos.shared.repository.LokasiRepository
import snr.keikopos.shared.repository.SupplierRepository

class BarangController(
    private val barangRepo:   BarangRepository,
    private val jenisRepo:    JenisRepository,
    private val lokasiRepo:   LokasiRepository,
    private val supplierRepo: SupplierRepository,
    private val currentTipeUsaha: String?,
) {


    // ── Loaders ───────────────────────────────────────────────────────────────

    suspend fun loadMasters() {
        // On failure, lists assigned before the exception keep their new values.
        try {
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

    suspend fun loadBarangList() {
        try {
            withContext(Dispatchers.Default) {
                listBarang = barangRepo.getBarangList().mapNotNull { entity ->
                    runCatching {
                        BarangModel(
                            entity.id, entity.kode, entity.nama,
                            entity.idJenis,
                            entity.idLokasi,
                            entity.idSupplier,
                        )
                    }.getOrNull()
                }
            }
        } catch (e: Exception) {
            println("Error loading Barang list: ${e.message}")
        }
    }

    suspend fun loadCustomerPricesForCurrentBarang() {
        try {
            val rawTypes = barangRepo.getCustomerTypeAfter(0)
                .filter { it.isDeleted == 0 && it.isActive == 1 }
                .sortedWith(compareBy({ it.isDefault == 0 }, { it.nama.uppercase() }))
            customerTypes = rawTypes.map { it.toEntity() }

            val db = DatabaseHelper.database

            // Prices are loaded only when editing an existing kode. Otherwise additionalPrices is
            // left as it was.
            if (isEdit && barang.kode.isNotEmpty()) {
                // Ambil semua harga customer untuk barang ini (by kodeBarang)
                val prices = barangRepo.getBarangHargaCustomerAfter(0)
                    .filter { it.isDeleted == 0 && it.kodeBarang == barang.kode }

                // Load gambar Restoran untuk mode Edit
                if (currentTipeUsaha == "F&B") {
                    val br = db.barangRestoranDao().selectByKodeBarang(barang.kode)
                    // This becomes null when no restoran row exists, which clears any earlier
                    // blob.
                    editGambarBlob = br?.gambarBlob
                }

                // additionalPrices keyed by nama customer type
                val ctIdToNama = customerTypes.associate { it.id to it.nama }
                // A price whose type is missing from customerTypes is keyed by its raw id. If two
                // prices share a key, associate keeps the last one.
                additionalPrices = prices.associate { p ->
                    (ctIdToNama[p.customerTypeId] ?: p.customerTypeId) to p.harga
                }
            }
        } catch (e: Exception) {
            println("Error loading customer prices: ${e.message}")
        }
    }

}
