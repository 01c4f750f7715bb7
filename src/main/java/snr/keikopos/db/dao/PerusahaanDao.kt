/*
 * Room access to Perusahaan: read every row, upsert one, or fetch one by id, with no isDeleted
 * filter on either read.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.PerusahaanEntity

@Dao
interface PerusahaanDao {
    @Query("SELECT * FROM Perusahaan")
    suspend fun selectSemua(): List<PerusahaanEntity>


    @Upsert
    suspend fun upsert(entity: PerusahaanEntity)

    @Query("SELECT * FROM Perusahaan WHERE id = :id")
    suspend fun selectById(id: String): PerusahaanEntity?
}
