package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.KasEntity

@Dao
interface KasDao {

    @Upsert
    suspend fun upsert(entity: KasEntity)

    /** Every cash row of one jenis (MASUK or KELUAR), deleted ones too, newest first. */
    @Query("SELECT * FROM Kas WHERE jenis = :jenis ORDER BY tanggal DESC, noTrx DESC")
    suspend fun selectRiwayat(jenis: String): List<KasEntity>

    @Query("UPDATE Kas SET isDeleted = :isDeleted, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun setDeleted(id: String, isDeleted: Int, rowVersion: Long)
}
