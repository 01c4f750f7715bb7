/*
 * Syncs customers through row versions. selectUnsynced gives the rows to push, and after a push
 * updateSyncStatus clears the flag only if the row was not changed again meanwhile. selectAfter
 * serves pulls.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.models.CustomerModel

@Dao
interface CustomerDao {
    /**
     * Uses >=, so a row whose version equals since is returned again. For example, since 1000
     * includes the row at 1000. Deleted rows are included.
     */
    @Query("SELECT * FROM Customer WHERE rowVersion >= :since ORDER BY rowVersion")
    suspend fun selectAfter(since: Long): List<CustomerModel>

    /**
     * Rows not yet sent, deleted ones included, so that tombstones go out too.
     */
    @Query("SELECT * FROM Customer WHERE isSynced = 0")
    suspend fun selectUnsynced(): List<CustomerModel>

    /** Marks a row sent, unless it changed again since (another row version). */
    @Query("UPDATE Customer SET isSynced = 1 WHERE id = :id AND rowVersion = :rowVersion")
    suspend fun updateSyncStatus(id: String, rowVersion: Long)


    @Upsert
    suspend fun upsert(entity: CustomerModel)

    /**
     * Live customers sorted by name.
     */
    @Query("SELECT * FROM Customer WHERE isDeleted = 0 ORDER BY nama ASC")
    suspend fun selectAllList(): List<CustomerModel>

    /**
     * Returns the row even when isDeleted is set.
     */
    @Query("SELECT * FROM Customer WHERE id = :id")
    suspend fun selectById(id: String): CustomerModel?

    @Query("SELECT * FROM Customer WHERE isDeleted = 0 AND kode = :kode COLLATE NOCASE")
    suspend fun selectByKode(kode: String): CustomerModel?

    @Query("UPDATE Customer SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun softDelete(id: String, rowVersion: Long)
}
