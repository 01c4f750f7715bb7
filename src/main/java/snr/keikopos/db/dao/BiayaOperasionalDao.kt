/*
 * Keeps operating costs. The history shows every cost, deleted ones included, and one call both
 * deletes and restores.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.models.BiayaOperasionalModel

@Dao
interface BiayaOperasionalDao {

    @Upsert
    suspend fun upsert(entity: BiayaOperasionalModel)

    /** Every cost, deleted ones too, newest first. */
    @Query("SELECT * FROM BiayaOperasional ORDER BY tanggal DESC, noTrx DESC")
    suspend fun selectRiwayat(): List<BiayaOperasionalModel>

    /**
     * With true the row is deleted, with false it is restored. Either way the row is marked unsent
     * under the new version.
     */
    @Query("UPDATE BiayaOperasional SET isDeleted = :isDeleted, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun setDeleted(id: String, isDeleted: Boolean, rowVersion: Long)
}
