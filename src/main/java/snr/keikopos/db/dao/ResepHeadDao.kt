/*
 * Room access to ResepHead: upsert one head, or read the heads tied to a sale number, returned as
 * a list since several may match.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.ResepHeadEntity

@Dao
interface ResepHeadDao {

    @Upsert
    suspend fun upsert(entity: ResepHeadEntity)

    @Query("SELECT * FROM ResepHead WHERE noTrx = :noTrx")
    suspend fun selectByNoTrx(noTrx: String): List<ResepHeadEntity>
}
