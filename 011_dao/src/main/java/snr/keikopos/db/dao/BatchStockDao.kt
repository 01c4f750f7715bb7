package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BatchStockEntity

@Dao
interface BatchStockDao {

    @Upsert
    suspend fun upsert(list: List<BatchStockEntity>)

    /** Every row, the deleted ones included. */
    @Query("SELECT * FROM BatchStock ORDER BY kodeBarang, noBatch")
    suspend fun selectAll(): List<BatchStockEntity>
}
