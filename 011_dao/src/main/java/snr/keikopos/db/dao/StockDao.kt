package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.StockEntity

@Dao
interface StockDao {

    @Upsert
    suspend fun upsert(list: List<StockEntity>)

    /** Every row, the deleted ones included. */
    @Query("SELECT * FROM Stock ORDER BY kode, lokasi")
    suspend fun selectAll(): List<StockEntity>
}
