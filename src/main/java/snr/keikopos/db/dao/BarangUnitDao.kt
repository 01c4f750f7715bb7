/*
 * Stores item units by item code and lets each unit's status be changed by id. It also counts the
 * live units.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BarangUnitEntity

@Dao
interface BarangUnitDao {
    @Query("UPDATE BarangUnit SET status = :status WHERE id = :id")
    suspend fun setStatus(id: String, status: String)

    /**
     * Deleted units are included. An empty kodes list matches no row.
     */
    @Query("SELECT * FROM BarangUnit WHERE kodeBarang IN (:kodes)")
    suspend fun selectByKodeList(kodes: List<String>): List<BarangUnitEntity>


    @Upsert
    suspend fun upsert(list: List<BarangUnitEntity>)

    /** Every row, the deleted ones included. */
    @Query("SELECT * FROM BarangUnit ORDER BY kodeBarang, id")
    suspend fun selectAll(): List<BarangUnitEntity>

    /**
     * Counts only rows not flagged deleted.
     */
    @Query("SELECT COUNT(*) FROM BarangUnit WHERE isDeleted = 0")
    suspend fun countLive(): Int
}

