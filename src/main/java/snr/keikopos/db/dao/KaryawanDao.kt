/*
 * Gives Room access to Karyawan rows: upserts, live and one-shot lists, paged search with matching
 * counts, and sync bookkeeping. List, page and count queries ignore rows flagged isDeleted.
 * selectById, selectUnsynced and selectAfter do not.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.entities.KaryawanEntity

@Dao
interface KaryawanDao {

    @Upsert
    suspend fun upsert(entity: KaryawanEntity)

    @Upsert
    @Transaction
    suspend fun upsert(list: List<KaryawanEntity>)

    @Query("SELECT * FROM Karyawan WHERE isDeleted = 0 ORDER BY nama ASC")
    fun selectAll(): Flow<List<KaryawanEntity>>

    @Query("SELECT * FROM Karyawan WHERE isDeleted = 0 ORDER BY nama ASC")
    suspend fun selectAllList(): List<KaryawanEntity>

    @Query("SELECT * FROM Karyawan WHERE id = :id")
    suspend fun selectById(id: String): KaryawanEntity?

    @Query("SELECT * FROM Karyawan WHERE isDeleted = 0 ORDER BY nama ASC LIMIT :limit OFFSET :offset")
    suspend fun selectPaged(limit: Long, offset: Long): List<KaryawanEntity>

    /**
     * Matches search as a substring of id, nama or nik, and a null nik counts as empty. An empty
     * search matches all live rows. countFiltered uses the same condition, so its total agrees
     * with these pages.
     */
    @Query("SELECT * FROM Karyawan WHERE isDeleted = 0 AND (id LIKE '%' || :search || '%' OR nama LIKE '%' || :search || '%' OR COALESCE(nik,'') LIKE '%' || :search || '%') ORDER BY nama ASC LIMIT :limit OFFSET :offset")
    suspend fun selectFilteredPaged(search: String, limit: Long, offset: Long): List<KaryawanEntity>

    @Query("SELECT COUNT(*) FROM Karyawan WHERE isDeleted = 0")
    suspend fun countAll(): Long

    @Query("SELECT COUNT(*) FROM Karyawan WHERE isDeleted = 0 AND (id LIKE '%' || :search || '%' OR nama LIKE '%' || :search || '%' OR COALESCE(nik,'') LIKE '%' || :search || '%')")
    suspend fun countFiltered(search: String): Long

    @Query("SELECT * FROM Karyawan WHERE isSynced = 0")
    suspend fun selectUnsynced(): List<KaryawanEntity>

    /**
     * Writes the given flag to the row with this id. An unknown id changes nothing.
     */
    @Query("UPDATE Karyawan SET isSynced = :isSynced WHERE id = :id")
    suspend fun updateSyncStatus(id: String, isSynced: Int)

    /**
     * Returns null when the table is empty. selectAfter below returns rows with a higher
     * rowVersion, and with a last version of 0 it also returns rows still at 0.
     */
    @Query("SELECT MAX(rowVersion) FROM Karyawan")
    suspend fun getMaxRowVersion(): Long?

    @Query("SELECT * FROM Karyawan WHERE (rowVersion > :lastVersion OR (rowVersion = 0 AND :lastVersion = 0)) ORDER BY rowVersion ASC")
    suspend fun selectAfter(lastVersion: Long): List<KaryawanEntity>

    @Query("DELETE FROM Karyawan")
    suspend fun deleteAll()
}
