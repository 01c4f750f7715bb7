/*
 * Room access to ResepDetail lines: a bulk upsert and a read of every line of one recipe by
 * noResep, with no other filter.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.ResepDetailEntity

@Dao
interface ResepDetailDao {

    @Upsert
    suspend fun upsert(list: List<ResepDetailEntity>)

    @Query("SELECT * FROM ResepDetail WHERE noResep = :noResep")
    suspend fun selectByNoResep(noResep: String): List<ResepDetailEntity>
}
