/*
 * Room access to Piutang receipts: upsert a receipt, list its full history, or set its deleted
 * flag.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.models.PiutangModel

@Dao
interface PiutangDao {

    @Upsert
    suspend fun upsert(entity: PiutangModel)

    /** Every receipt, deleted ones too, newest first. */
    @Query("SELECT * FROM Piutang ORDER BY tanggal DESC, noTrx DESC")
    suspend fun selectRiwayat(): List<PiutangModel>

    /**
     * Room binds the Boolean as 1 or 0, so one call both deletes and restores; isSynced drops to 0
     * so the row is sent again, and rowVersion takes the caller's value.
     */
    @Query("UPDATE Piutang SET isDeleted = :isDeleted, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun setDeleted(id: String, isDeleted: Boolean, rowVersion: Long)
}
