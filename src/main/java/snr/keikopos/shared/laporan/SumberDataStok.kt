package snr.keikopos.shared.laporan

import kotlinx.coroutines.flow.first
import snr.keikopos.db.DatabaseHelper

/** The stock rows of the database in use: per location, per variant, per batch and per unit. */
class SumberDataStok {
    private val db get() = DatabaseHelper.getDatabase()

    suspend fun stockKode(kode: String) = db.stockDao().selectByKode(kode)
    suspend fun stockSemua() = db.stockDao().selectAll()
    suspend fun varianSemua() = db.barangVarianDao().selectAll()
    suspend fun varianBarang(kode: String) = db.barangVarianDao().selectByKodeBarang(kode).first()
    suspend fun batchSemua() = db.batchStockDao().selectAll()
    suspend fun batchBarang(kode: String) = db.batchStockDao().selectByKodeBarang(kode)
    suspend fun unitSemua() = db.barangUnitDao().selectAll()

    /** The live stock rows at a location, by its code or id. */
    suspend fun jumlahStokLokasi(lokasi: String): Int = db.stockDao().countByLokasi(lokasi)
}
