/*
 * Keeps debt payments. The history includes deleted ones, and one call both deletes and restores.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.models.HutangModel

@Dao
interface HutangDao {

    @Upsert
    suspend fun upsert(entity: HutangModel)

    /** Every debt payment, deleted ones too, newest first. */
    @Query("SELECT * FROM Hutang ORDER BY tanggal DESC, noTrx DESC")
    suspend fun selectRiwayat(): List<HutangModel>

    /**
     * With true the payment is deleted, with false it is restored. Either way it is marked unsent
     * under the new version.
     */
    @Query("UPDATE Hutang SET isDeleted = :isDeleted, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun setDeleted(id: String, isDeleted: Boolean, rowVersion: Long)
}
