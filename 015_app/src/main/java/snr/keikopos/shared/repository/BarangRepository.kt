package snr.keikopos.shared.repository

import snr.keikopos.db.DatabaseHelper

class BarangRepository {
    private val db get() = DatabaseHelper.getDatabase()
    private val dao get() = db.barangDao()

    suspend fun getBarangCount(): Long = dao.countActive()

    suspend fun getVBarangList() = dao.selectAllVBarang()

    suspend fun getBarangHargaCustomerAfter(lastVersion: Long) = db.barangHargaCustomerDao().selectAfter(lastVersion)

    suspend fun getCustomerTypeAfter(lastVersion: Long) = db.customerTypeDao().selectAfter(lastVersion)
}
