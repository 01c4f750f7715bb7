/*
 * Keeps an action log for sending: unsent rows come back oldest first, and once they are sent
 * their ids are flagged terkirim = 1.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.AksiLogEntity

@Dao
interface AksiLogDao {

    @Upsert
    suspend fun upsert(entity: AksiLogEntity)

    @Query("SELECT * FROM AksiLog WHERE terkirim = 0 ORDER BY waktu ASC")
    suspend fun selectBelumTerkirim(): List<AksiLogEntity>

    /**
     * An empty ids list matches no row.
     */
    @Query("UPDATE AksiLog SET terkirim = 1 WHERE id IN (:ids)")
    suspend fun tandaiTerkirim(ids: List<String>)
}
