/*
 * Gives Room access to Rekanan rows: upserts, live and one-shot lists, paged name search with
 * counts, and sync bookkeeping. Lists, pages and counts skip rows flagged isDeleted. selectById,
 * selectUnsynced and selectAfter return those rows as well.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.entities.RekananEntity

@Dao
interface RekananDao {

    @Upsert
    suspend fun upsert(entity: RekananEntity)

    @Upsert
    @Transaction
    suspend fun upsert(list: List<RekananEntity>)

    @Query("SELECT * FROM Rekanan WHERE isDeleted = 0 ORDER BY nama ASC")
    fun selectAll(): Flow<List<RekananEntity>>

    @Query("SELECT * FROM Rekanan WHERE isDeleted = 0 ORDER BY nama ASC")
    suspend fun selectAllList(): List<RekananEntity>

    @Query("SELECT * FROM Rekanan WHERE id = :id")
    suspend fun selectById(id: String): RekananEntity?

    @Query("SELECT * FROM Rekanan WHERE isDeleted = 0 ORDER BY nama ASC LIMIT :limit OFFSET :offset")
    suspend fun selectPaged(limit: Long, offset: Long): List<RekananEntity>

    /**
     * Searches only nama, and an empty search matches every live row. countFiltered repeats the
     * condition, so its total fits these pages.
     */
    @Query("SELECT * FROM Rekanan WHERE isDeleted = 0 AND nama LIKE '%' || :search || '%' ORDER BY nama ASC LIMIT :limit OFFSET :offset")
    suspend fun selectFilteredPaged(search: String, limit: Long, offset: Long): List<RekananEntity>

    @Query("SELECT COUNT(*) FROM Rekanan WHERE isDeleted = 0")
    suspend fun countAll(): Long

    @Query("SELECT COUNT(*) FROM Rekanan WHERE isDeleted = 0 AND nama LIKE '%' || :search || '%'")
    suspend fun countFiltered(search: String): Long

    /**
     * Removes every row, flagged or not, including rows not yet synced.
     */
    @Query("DELETE FROM Rekanan")
    suspend fun deleteAll()

    @Query("SELECT * FROM Rekanan WHERE isSynced = 0")
    suspend fun selectUnsynced(): List<RekananEntity>

    @Query("UPDATE Rekanan SET isSynced = :isSynced WHERE id = :id")
    suspend fun updateSyncStatus(id: String, isSynced: Int)

    /**
     * Returns null when the table is empty. selectAfter with 0 returns rows at rowVersion 0 as
     * well as higher ones.
     */
    @Query("SELECT MAX(rowVersion) FROM Rekanan")
    suspend fun getMaxRowVersion(): Long?

    @Query("SELECT * FROM Rekanan WHERE (rowVersion > :lastVersion OR (rowVersion = 0 AND :lastVersion = 0)) ORDER BY rowVersion ASC")
    suspend fun selectAfter(lastVersion: Long): List<RekananEntity>
}
