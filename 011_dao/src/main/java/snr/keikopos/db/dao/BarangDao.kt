package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BarangEntity

@Dao
interface BarangDao {

    @Upsert
    suspend fun upsert(list: List<BarangEntity>)

    @Query("SELECT COUNT(*) FROM Barang WHERE isDeleted = 0")
    suspend fun countActive(): Long
}
