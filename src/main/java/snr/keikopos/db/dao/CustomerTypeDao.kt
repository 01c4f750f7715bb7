/*
 * Keeps customer types. Changes are tracked with a dirty flag and the createdAt and deletedAt
 * times rather than with a row version. Deletion leaves a tombstone that selectAfter still
 * returns.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert
import snr.keikopos.db.entities.CustomerTypeEntity

@Dao
interface CustomerTypeDao {

    /**
     * Room's default conflict strategy aborts here, so inserting an id that already exists throws.
     */
    @Insert
    suspend fun insert(entity: CustomerTypeEntity)

    /**
     * Changes the row with the same primary key; when no such row exists, nothing is written.
     */
    @Update
    suspend fun update(entity: CustomerTypeEntity)

    @Upsert
    suspend fun upsert(entity: CustomerTypeEntity)

    /**
     * Only live, active types, sorted by sortOrder, with ties broken by name.
     */
    @Query("SELECT * FROM CustomerType WHERE isDeleted = 0 AND isActive = 1 ORDER BY sortOrder ASC, nama ASC")
    suspend fun selectAllActive(): List<CustomerTypeEntity>

    /**
     * Active and inactive types, without the deleted ones.
     */
    @Query("SELECT * FROM CustomerType WHERE isDeleted = 0 ORDER BY sortOrder ASC, nama ASC")
    suspend fun selectAllList(): List<CustomerTypeEntity>

    /**
     * Includes rows flagged isDeleted.
     */
    @Query("SELECT * FROM CustomerType WHERE createdAt >= :since OR deletedAt >= :since OR dirty = 1")
    suspend fun selectAfter(since: Long): List<CustomerTypeEntity>

    /**
     * A tombstone: the row stays, flagged deleted and dirty, so the deletion syncs.
     */
    @Query("UPDATE CustomerType SET isDeleted = 1, dirty = 1, deletedAt = CAST(strftime('%s','now') AS INTEGER) * 1000 WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * Inserts each type, or replaces the stored row that has the same primary key.
     */
    @Upsert
    suspend fun upsert(list: List<CustomerTypeEntity>)
}
