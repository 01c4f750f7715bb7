/*
 * Room access to StockOpname: upsert one row, or fetch it by id, which gives null when no row has
 * that id.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.StockOpnameEntity

@Dao
interface StockOpnameDao {

    @Upsert
    suspend fun upsert(entity: StockOpnameEntity)

    @Query("SELECT * FROM StockOpname WHERE id = :id")
    suspend fun selectById(id: String): StockOpnameEntity?
}
