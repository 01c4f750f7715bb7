/*
 * Keeps stock per batch, identified by item code, batch number and location. Stock moves by a
 * delta applied in SQL to the live batch row. The reads include deleted batches.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.RoomRawQuery
import androidx.room.Upsert
import snr.keikopos.db.entities.BatchStockEntity

@Dao
interface BatchStockDao {
    /**
     * Only a live row that matches all three keys is changed; when none exists, nothing is written
     * and no batch is created. For example, stok 5 with delta -2 becomes 3. The changed row is
     * marked unsent under rowVersion.
     */
    @Query("UPDATE BatchStock SET stok = stok + :delta, isSynced = 0, rowVersion = :rowVersion WHERE kodeBarang = :kodeBarang AND noBatch = :noBatch AND lokasi = :lokasi AND isDeleted = 0")
    suspend fun geserStok(kodeBarang: String, noBatch: String, lokasi: String, delta: Double, rowVersion: Long)

    /**
     * Deleted batches are included. An empty kodes list matches no row.
     */
    @Query("SELECT * FROM BatchStock WHERE kodeBarang IN (:kodes)")
    suspend fun selectByKodeList(kodes: List<String>): List<BatchStockEntity>


    /**
     * Inserts the batch, or replaces the stored row that has the same primary key.
     */
    @Upsert
    suspend fun upsert(entity: BatchStockEntity)

    /**
     * Includes rows flagged isDeleted.
     */
    @Query("SELECT * FROM BatchStock")
    suspend fun selectAll(): List<BatchStockEntity>

    /**
     * Includes rows flagged isDeleted; oldest expiry first.
     */
    @Query("SELECT * FROM BatchStock WHERE kodeBarang = :kodeBarang ORDER BY tglExpired ASC")
    suspend fun selectByKodeBarang(kodeBarang: String): List<BatchStockEntity>

    /** The rows a query built by [siapkanUpsertBerkunci] finds. */
    @RawQuery
    suspend fun cari(query: RoomRawQuery): List<BatchStockEntity>

    @Upsert
    suspend fun upsert(list: List<BatchStockEntity>)
}
