package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BarangHargaCustomerEntity

@Dao
interface BarangHargaCustomerDao {

    @Upsert
    suspend fun upsert(list: List<BarangHargaCustomerEntity>)

    /** The rows changed after lastVersion; version 0 fetches every row, the deleted ones included. */
    @Query("SELECT * FROM BarangHargaCustomer WHERE (rowVersion > :lastVersion OR (rowVersion = 0 AND :lastVersion = 0)) ORDER BY rowVersion ASC")
    suspend fun selectAfter(lastVersion: Long): List<BarangHargaCustomerEntity>
}
