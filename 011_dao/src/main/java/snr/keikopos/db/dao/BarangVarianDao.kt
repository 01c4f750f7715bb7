package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BarangVarianEntity

@Dao
interface BarangVarianDao {

    @Upsert
    suspend fun upsert(list: List<BarangVarianEntity>)

    /** Every row, the deleted ones included. */
    @Query("SELECT * FROM BarangVarian ORDER BY kodeBarang, nilai1, nilai2")
    suspend fun selectAll(): List<BarangVarianEntity>
}
