package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.CustomerTypeEntity

@Dao
interface CustomerTypeDao {

    @Upsert
    suspend fun upsert(list: List<CustomerTypeEntity>)

    /** The rows changed after lastVersion; version 0 fetches every row, the deleted ones included. */
    @Query("SELECT * FROM CustomerType WHERE (rowVersion > :lastVersion OR (rowVersion = 0 AND :lastVersion = 0)) ORDER BY rowVersion ASC")
    suspend fun selectAfter(lastVersion: Long): List<CustomerTypeEntity>
}
