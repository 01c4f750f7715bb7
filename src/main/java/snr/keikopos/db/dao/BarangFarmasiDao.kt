/*
 * Stores per-item pharmacy data keyed by the item code. Deletion only flags rows and marks them
 * unsent, so both reads skip rows flagged deleted.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BarangFarmasiEntity

@Dao
interface BarangFarmasiDao {

    @Upsert
    suspend fun upsert(entity: BarangFarmasiEntity)

    @Query("SELECT * FROM BarangFarmasi WHERE isDeleted = 0")
    suspend fun selectAll(): List<BarangFarmasiEntity>

    /**
     * Returns null when the item has no live pharmacy row.
     */
    @Query("SELECT * FROM BarangFarmasi WHERE isDeleted = 0 AND kodeBarang = :kodeBarang")
    suspend fun selectByBarang(kodeBarang: String): BarangFarmasiEntity?

    @Query("UPDATE BarangFarmasi SET isDeleted = 1, isSynced = 0 WHERE kodeBarang = :kodeBarang")
    suspend fun deleteByBarang(kodeBarang: String)
}
