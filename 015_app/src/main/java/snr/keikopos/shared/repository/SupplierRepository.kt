package snr.keikopos.shared.repository

import snr.keikopos.db.DatabaseHelper

class SupplierRepository {
    private val dao get() = DatabaseHelper.getDatabase().supplierDao()

    suspend fun getSupplierList() = dao.selectAllList()
}
