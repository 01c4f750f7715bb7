package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BarangHargaCustomerEntity

@Dao
interface BarangHargaCustomerDao {
    @Query("SELECT * FROM BarangHargaCustomer WHERE kodeBarang IN (:kodes) AND isDeleted = 0")
    suspend fun selectByKodeList(kodes: List<String>): List<BarangHargaCustomerEntity>


    @Upsert
    suspend fun upsert(list: List<BarangHargaCustomerEntity>)

    /**
     * Includes rows flagged isDeleted.
     */
    @Query("SELECT * FROM BarangHargaCustomer")
    suspend fun selectAll(): List<BarangHargaCustomerEntity>

    @Query("SELECT * FROM BarangHargaCustomer WHERE kodeBarang = :kodeBarang AND isDeleted = 0")
    suspend fun selectByKodeBarang(kodeBarang: String): List<BarangHargaCustomerEntity>

    /** The rows changed after lastVersion; version 0 fetches every row, the deleted ones included. */
    @Query("SELECT * FROM BarangHargaCustomer WHERE (rowVersion > :lastVersion OR (rowVersion = 0 AND :lastVersion = 0)) ORDER BY rowVersion ASC")
    suspend fun selectAfter(lastVersion: Long): List<BarangHargaCustomerEntity>
}

/** One price of the item form: the price of the item for one customer type. */
data class HargaTipeForm(val customerTypeId: String, val nama: String, val harga: Double)

/**
 * Writes the form's prices of an item: each listed type gets its price, and a stored price of a
 * type the form no longer lists is tombstoned.
 */
suspend fun BarangHargaCustomerDao.simpanHargaBarangDariForm(kodeBarang: String, harga: List<HargaTipeForm>, ts: Long) {
    val baru = harga.map { BarangHargaCustomerEntity("${kodeBarang}_${it.customerTypeId}", kodeBarang, it.customerTypeId, it.harga, ts) }
    val dibuang = selectByKodeBarang(kodeBarang).filter { lama -> baru.none { it.id == lama.id } }
        .map { it.copy(isDeleted = 1, isSynced = 0, rowVersion = ts) }
    upsert(baru + dibuang)
}
