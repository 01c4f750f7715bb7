/*
 * Room access to the Jenis table: upsert writes a row, the list reads return live rows or every
 * row by nama, and softDelete flags a row deleted and marks it unsent by setting isSynced to 0.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.models.JenisModel

@Dao
interface JenisDao {

    @Upsert
    suspend fun upsert(entity: JenisModel)

    @Query("SELECT * FROM Jenis WHERE isDeleted = 0 ORDER BY nama ASC")
    suspend fun selectAllList(): List<JenisModel>

    @Query("SELECT * FROM Jenis ORDER BY nama ASC")
    suspend fun selectSemuaTermasukTerhapus(): List<JenisModel>

    /**
     * Compares kode with NOCASE, so a code typed in another letter case finds the same live row.
     */
    @Query("SELECT * FROM Jenis WHERE isDeleted = 0 AND kode = :kode COLLATE NOCASE")
    suspend fun selectByKode(kode: String): JenisModel?

    @Query("UPDATE Jenis SET isDeleted = 1, isSynced = 0 WHERE id = :id")
    suspend fun softDelete(id: String)
}
