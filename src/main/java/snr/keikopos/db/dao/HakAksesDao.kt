/*
 * Keeps access rights, one set per level. Reads by level skip deleted rows, while the full list
 * includes them.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.HakAksesEntity

@Dao
interface HakAksesDao {

    @Upsert
    suspend fun upsert(list: List<HakAksesEntity>)

    /**
     * Includes rows flagged isDeleted.
     */
    @Query("SELECT * FROM HakAkses ORDER BY level ASC")
    suspend fun selectAllList(): List<HakAksesEntity>

    /**
     * Returns null when the level has no live row.
     */
    @Query("SELECT * FROM HakAkses WHERE isDeleted = 0 AND level = :level")
    suspend fun selectByLevel(level: String): HakAksesEntity?

    @Query("UPDATE HakAkses SET isDeleted = 1 WHERE id = :id")
    suspend fun softDelete(id: String)
}
