/*
 * Reads, saves and deletes customers; saves refuse a duplicate code and stamp a new rowVersion
 * from the stored row.
 */
package snr.keikopos.shared.repository

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.models.CustomerModel

class CustomerRepository {
    private val dao get() = DatabaseHelper.getDatabase().customerDao()

    suspend fun getCustomerList(): List<CustomerModel> = dao.selectAllList()

    suspend fun getById(id: String): CustomerModel? = dao.selectById(id)

    /** Throws [KodeSudahDipakaiException] when another live customer holds the code. */
    suspend fun saveCustomer(customer: CustomerModel) {
        // A row with the same code but another id throws before writing; the caller gets that
        // row's id in idPemegang.
        dao.selectByKode(customer.kode)?.takeIf { it.id != customer.id }?.let { throw kodeSudahDipakai(customer.kode, it.id, it.nama) }
        // The version comes from the row stored under this id, not from the form's own rowVersion.
        dao.upsert(customer.copy(rowVersion = versiSimpanOperator(dao.selectById(customer.id)?.rowVersion), isSynced = 0))
    }

    /** Saves the form over the row [idPemegang] that holds its code. */
    suspend fun saveCustomerAdopsiId(customer: CustomerModel, idPemegang: String) =
        dao.upsert(customer.copy(id = idPemegang, rowVersion = versiSimpanOperator(dao.selectById(idPemegang)?.rowVersion), isSynced = 0))

    /**
     * The delete's version is built from the row's stored version, null when none exists.
     */
    suspend fun deleteCustomer(id: String) = dao.softDelete(id, versiSimpanOperator(dao.selectById(id)?.rowVersion))
}
