package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.RoomRawQuery
import androidx.room.Update
import androidx.room.Upsert
import snr.keikopos.db.entities.ExpedisiEntity

@Dao
interface ExpedisiDao {
    @Upsert
    suspend fun upsert(entity: ExpedisiEntity)

    @Update
    suspend fun update(entity: ExpedisiEntity)

    /** Deleted couriers too: they stay listed with their balance and can be restored. */
    @Query("SELECT * FROM Expedisi ORDER BY nama")
    suspend fun selectAll(): List<ExpedisiEntity>

    @Query("UPDATE Expedisi SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun softDelete(id: String, rowVersion: Long)

    @Query("UPDATE Expedisi SET isDeleted = 0, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun restore(id: String, rowVersion: Long)

    /** The rows a query built by [siapkanUpsertBerkunci] finds. */
    @RawQuery
    suspend fun cari(query: RoomRawQuery): List<ExpedisiEntity>
}
