package snr.keikopos.shared.repository

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.models.SupplierModel

class SupplierRepository {
    private val dao get() = DatabaseHelper.getDatabase().supplierDao()

    suspend fun getSupplierList(): List<SupplierModel> = dao.selectAllList()

    suspend fun getById(id: String): SupplierModel? = dao.selectById(id)

    /** Every row from version [since] on, deleted ones included. */
    suspend fun getSupplierAfter(since: Long): List<SupplierModel> = dao.selectAfter(since)

    /** Throws [KodeSudahDipakaiException] when another live supplier holds the code. */
    suspend fun saveSupplier(supplier: SupplierModel) {
        dao.selectByKode(supplier.kode)?.takeIf { it.id != supplier.id }?.let { throw kodeSudahDipakai(supplier.kode, it.id, it.nama) }
        dao.upsert(supplier.copy(rowVersion = versiSimpanOperator(supplier.rowVersion), isSynced = 0))
    }

    /** Saves the form over the row [idPemegang] that holds its code. */
    suspend fun saveSupplierAdopsiId(supplier: SupplierModel, idPemegang: String) =
        dao.upsert(supplier.copy(id = idPemegang, rowVersion = versiSimpanOperator(supplier.rowVersion), isSynced = 0))

    suspend fun deleteSupplier(id: String) = dao.softDelete(id, versiSimpanOperator(null))

    suspend fun getFilteredCount(pola: String): Long = dao.countFiltered(pola)
    suspend fun getSupplierPaged(limit: Long, offset: Long) = dao.selectPaged(limit, offset)
    suspend fun getFilteredSupplierPaged(pola: String, limit: Long, offset: Long) = dao.selectFilteredPaged(pola, limit, offset)
}
