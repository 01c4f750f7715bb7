package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.models.LokasiModel

@Dao
interface LokasiDao {

    @Upsert
    suspend fun upsert(list: List<LokasiModel>)

    @Query("SELECT * FROM Lokasi WHERE isDeleted = 0 ORDER BY kode ASC")
    suspend fun selectAllList(): List<LokasiModel>
}
