/*
 * Stores payments to couriers and lists the live ones across all couriers, oldest payment first.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.HutangExpedisiEntity

@Dao
interface HutangExpedisiDao {
    @Upsert
    suspend fun upsert(entity: HutangExpedisiEntity)

    /** The live payments to every courier, oldest first. */
    @Query("SELECT * FROM HutangExpedisi WHERE isDeleted = 0 ORDER BY tanggalBayar")
    suspend fun selectAll(): List<HutangExpedisiEntity>
}
