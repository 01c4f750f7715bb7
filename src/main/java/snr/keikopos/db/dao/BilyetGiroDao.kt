package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert
import snr.keikopos.db.entities.BilyetGiroEntity

@Dao
interface BilyetGiroDao {
    @Upsert
    suspend fun upsert(entity: BilyetGiroEntity)

    @Update
    suspend fun update(entity: BilyetGiroEntity)

    /** Every giro, deleted ones too (they can be restored), latest due date first. */
    @Query("SELECT * FROM BilyetGiro ORDER BY jatuhTempo DESC, noBg")
    suspend fun selectRiwayat(): List<BilyetGiroEntity>

    @Query("SELECT * FROM BilyetGiro ORDER BY jatuhTempo DESC, noBg")
    suspend fun getAll(): List<BilyetGiroEntity>

    /** Cashed at [tanggalCair], epoch milliseconds, which is also the row's new version. */
    @Query("UPDATE BilyetGiro SET status = 'CAIR', tanggalCair = :tanggalCair, isSynced = 0, rowVersion = :tanggalCair WHERE id = :id")
    suspend fun markCair(id: String, tanggalCair: Long)

    @Query("UPDATE BilyetGiro SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun softDelete(id: String, rowVersion: Long)

    @Query("UPDATE BilyetGiro SET isDeleted = 0, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun restore(id: String, rowVersion: Long)
}
