/*
 * Keeps the chart of accounts in four tables: group, header, category and account. Reads are
 * Flows, so screens see every change. Writes are upserts. An account is deleted by a flag with a
 * new version, while a header is removed outright.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.entities.AkunCategoryEntity
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunGroupEntity
import snr.keikopos.db.entities.AkunHeaderEntity

@Dao
interface CoADao {

    /**
     * Emits a new list whenever AkunGroup changes, sorted by id.
     */
    @Query("SELECT * FROM AkunGroup ORDER BY id")
    fun selectGroups(): Flow<List<AkunGroupEntity>>

    @Query("SELECT * FROM AkunHeader ORDER BY id")
    fun selectHeaders(): Flow<List<AkunHeaderEntity>>

    /**
     * Includes rows flagged isDeleted.
     */
    @Query("SELECT * FROM Akun ORDER BY kodeAkun")
    fun selectAkun(): Flow<List<AkunEntity>>

    @Upsert
    suspend fun upsertAkun(entity: AkunEntity)

    /**
     * Keyed by the account code, not by an id. The account is marked unsent so the deletion syncs.
     */
    @Query("UPDATE Akun SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE kodeAkun = :kodeAkun")
    suspend fun softDeleteAkun(kodeAkun: String, rowVersion: Long)

    @Upsert
    suspend fun upsertGroups(list: List<AkunGroupEntity>)

    @Upsert
    suspend fun upsertHeaders(list: List<AkunHeaderEntity>)

    @Upsert
    suspend fun upsertAkun(list: List<AkunEntity>)

    @Query("SELECT * FROM AkunCategory ORDER BY id")
    fun selectCategories(): Flow<List<AkunCategoryEntity>>

    @Upsert
    suspend fun upsertCategories(list: List<AkunCategoryEntity>)

    /**
     * Returns the account even when it is flagged deleted, and null for an unknown code.
     */
    @Query("SELECT * FROM Akun WHERE kodeAkun = :kodeAkun")
    suspend fun selectAkunById(kodeAkun: String): AkunEntity?

    @Upsert
    suspend fun upsertHeader(entity: AkunHeaderEntity)

    /**
     * Removes the header row itself; no tombstone is left for sync.
     */
    @Query("DELETE FROM AkunHeader WHERE id = :id")
    suspend fun deleteHeader(id: Int)
}
