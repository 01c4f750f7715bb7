/*
 * Room access to Lokasi: a list upsert, live rows ordered by kode, a lookup by kode and a soft
 * delete that sets isDeleted.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.models.LokasiModel

@Dao
interface LokasiDao {

    @Upsert
    suspend fun upsert(list: List<LokasiModel>)

    @Query("SELECT * FROM Lokasi WHERE isDeleted = 0 ORDER BY kode ASC")
    suspend fun selectAllList(): List<LokasiModel>

    /**
     * Compares kode with NOCASE, so a code in any letter case finds the live location.
     */
    @Query("SELECT * FROM Lokasi WHERE isDeleted = 0 AND kode = :kode COLLATE NOCASE")
    suspend fun selectByKode(kode: String): LokasiModel?

    @Query("UPDATE Lokasi SET isDeleted = 1 WHERE id = :id")
    suspend fun softDelete(id: String)
}
