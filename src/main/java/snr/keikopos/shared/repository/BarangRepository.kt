/*
 * Reads and writes items, their stock and the price, customer-type and pharmacy rows kept beside
 * them, each through a DAO of the current database. Every save or delete runs versiSimpanOperator
 * to get the rowVersion it writes, fed with the row's stored version or null. An item save first
 * refuses a code already held by another row.
 */
package snr.keikopos.shared.repository

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.models.BarangModel

class BarangRepository {
    /**
     * A getter, so each access asks DatabaseHelper.getDatabase() again instead of keeping one
     * instance.
     */
    private val db get() = DatabaseHelper.getDatabase()
    private val dao get() = db.barangDao()

    suspend fun getBarangCount(): Long = dao.countActive()

    suspend fun getVBarangList() = dao.selectAllVBarang()

    suspend fun getBarangHargaCustomerAfter(lastVersion: Long) = db.barangHargaCustomerDao().selectAfter(lastVersion)

    suspend fun getCustomerTypeAfter(lastVersion: Long) = db.customerTypeDao().selectAfter(lastVersion)

    /**
     * The first argument to selectView is 1 only in the TermasukTerhapus variants; a null code
     * lists all rows, and the by-code calls keep the first row or null.
     */
    suspend fun getVBarangListSemua() = dao.selectView(0, null)
    suspend fun getVBarangListTermasukTerhapus() = dao.selectView(1, null)
    suspend fun getVBarangByKode(kode: String) = dao.selectView(0, kode).firstOrNull()
    suspend fun getVBarangByKodeTermasukTerhapus(kode: String) = dao.selectView(1, kode).firstOrNull()

    /** Throws [KodeSudahDipakaiException] when another live item holds the code. */
    suspend fun saveBarang(b: BarangModel) {
        // A row holding the code with the same id is this item being edited, so no error; any
        // other id throws before anything is written.
        dao.selectByKode(b.kode)?.takeIf { it.id != b.id }?.let { throw kodeSudahDipakai(b.kode, it.id, it.nama) }
        // The fourth field is written as 0 on every save; rowVersion comes from the version stored
        // under "Barang" for this id.
        dao.upsert(
            BarangEntity(
                b.id, b.kode, b.nama, 0, b.jenis, b.satuan, b.hpp, b.harga, b.stokMin, b.isi1, b.isi2, b.isi3,
                b.createdAt, b.updatedAt, b.updatedBy, versiSimpanOperator(versiTersimpan("Barang", b.id)),
            )
        )
    }

    /**
     * The delete's version is built from null, not from the row's stored version.
     */
    suspend fun deleteBarang(id: String) = dao.softDelete(id, versiSimpanOperator(null))

    /** Sets the opening stock of an item at a location; its stock moves by the same amount. */
    suspend fun updateStockAwal(kode: String, lokasi: String, stok: Double) {
        // Only the row for this location counts; without one, a new row keyed "<kode>_<lokasi>" is
        // built.
        val lama = db.stockDao().selectByKode(kode).firstOrNull { it.lokasi == lokasi }
        val baris = lama ?: StockEntity("${kode}_$lokasi", kode, lokasi)
        // Stock keeps the movements made since the old opening value: awal 10, stok 25, new
        // opening 15 gives stok 25 - 10 + 15 = 30; the row is also undeleted and marked unsynced.
        db.stockDao().upsert(
            baris.copy(awal = stok, stok = baris.stok - baris.awal + stok, isDeleted = 0, rowVersion = versiSimpanOperator(baris.rowVersion), isSynced = 0)
        )
    }

    suspend fun getMultiPriceAfter(since: Int) = db.barangMultiPriceDao().selectAll()
    /**
     * Filters in memory after reading every row: only rows with rowVersion at or above since are
     * kept.
     */
    suspend fun getBarangFarmasiAfter(since: Int) = db.barangFarmasiDao().selectAll().filter { it.rowVersion >= since }
    suspend fun getBarangFarmasiByBarang(kode: String) = db.barangFarmasiDao().selectByBarang(kode)
}
