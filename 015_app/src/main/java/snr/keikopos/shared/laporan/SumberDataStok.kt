package snr.keikopos.shared.laporan

import snr.keikopos.db.DatabaseHelper

/** The stock tables as they are, deleted rows included: per location, variant, batch and serial unit. */
class SumberDataStok {
    private val db get() = DatabaseHelper.getDatabase()

    suspend fun stockSemua() = db.stockDao().selectAll()
    suspend fun varianSemua() = db.barangVarianDao().selectAll()
    suspend fun batchSemua() = db.batchStockDao().selectAll()
    suspend fun unitSemua() = db.barangUnitDao().selectAll()
}
