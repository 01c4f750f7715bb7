/*
 * Stores an item's restaurant data and reads it back by item code; a lookup returns at most one
 * row.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BarangRestoranEntity

@Dao
interface BarangRestoranDao {

    @Upsert
    suspend fun upsert(entity: BarangRestoranEntity)

    @Query("SELECT * FROM BarangRestoran WHERE kodeBarang = :kodeBarang LIMIT 1")
    suspend fun selectByKodeBarang(kodeBarang: String): BarangRestoranEntity?
}
