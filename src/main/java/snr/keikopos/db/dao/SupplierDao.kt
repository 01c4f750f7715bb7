/*
 * Room access to the Supplier table. Most reads hide tombstoned rows (isDeleted = 1), but
 * selectUnsynced, selectById and selectAfter return them too. A write through softDelete bumps
 * rowVersion and clears isSynced, so the row is queued again. Rows are sent by calling
 * selectUnsynced, then updateSyncStatus with each row's sent version.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.models.SupplierModel

@Dao
interface SupplierDao {
    /**
     * Unknown or tombstoned codes are simply left out, so the result can be shorter than kodes.
     */
    @Query("SELECT * FROM Supplier WHERE kode IN (:kodes) AND isDeleted = 0")
    suspend fun selectByKodeList(kodes: List<String>): List<SupplierModel>

    /**
     * Tombstones are included, so soft deletes reach the server too.
     */
    @Query("SELECT * FROM Supplier WHERE isSynced = 0")
    suspend fun selectUnsynced(): List<SupplierModel>

    /** Marks a row sent, unless it changed again since (another row version). */
    @Query("UPDATE Supplier SET isSynced = 1 WHERE id = :id AND rowVersion = :rowVersion")
    suspend fun updateSyncStatus(id: String, rowVersion: Long)


    @Upsert
    suspend fun upsert(entity: SupplierModel)

    @Query("SELECT * FROM Supplier WHERE isDeleted = 0 ORDER BY nama ASC")
    suspend fun selectAllList(): List<SupplierModel>

    /**
     * Finds the row even when it is tombstoned.
     */
    @Query("SELECT * FROM Supplier WHERE id = :id")
    suspend fun selectById(id: String): SupplierModel?

    /**
     * Includes rows flagged isDeleted.
     */
    @Query("SELECT * FROM Supplier WHERE rowVersion >= :since ORDER BY nama ASC")
    suspend fun selectAfter(since: Long): List<SupplierModel>

    /**
     * The code match ignores letter case, so "abc" finds "ABC".
     */
    @Query("SELECT * FROM Supplier WHERE isDeleted = 0 AND kode = :kode COLLATE NOCASE")
    suspend fun selectByKode(kode: String): SupplierModel?

    @Query("UPDATE Supplier SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun softDelete(id: String, rowVersion: Long)

    /**
     * pola is a lower-case LIKE pattern over nama or kode; an empty one counts every row. Keep in
     * step with selectFilteredPaged.
     */
    @Query("SELECT COUNT(*) FROM Supplier WHERE isDeleted = 0 AND (:pola = '' OR LOWER(COALESCE(nama,'')) LIKE :pola OR LOWER(kode) LIKE :pola)")
    suspend fun countFiltered(pola: String): Long

    /**
     * Offset paging: page 2 of size 20 uses limit 20, offset 40.
     */
    @Query("SELECT * FROM Supplier WHERE isDeleted = 0 ORDER BY nama ASC LIMIT :limit OFFSET :offset")
    suspend fun selectPaged(limit: Long, offset: Long): List<SupplierModel>

    /**
     * pola must already carry its wildcards and be lower case: "%abc%" finds "Toko ABC".
     */
    @Query("SELECT * FROM Supplier WHERE isDeleted = 0 AND (LOWER(COALESCE(nama,'')) LIKE :pola OR LOWER(kode) LIKE :pola) ORDER BY nama ASC LIMIT :limit OFFSET :offset")
    suspend fun selectFilteredPaged(pola: String, limit: Long, offset: Long): List<SupplierModel>

    @Upsert
    suspend fun upsert(list: List<SupplierModel>)
}
