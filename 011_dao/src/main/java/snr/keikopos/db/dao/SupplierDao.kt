package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.models.SupplierModel

@Dao
interface SupplierDao {

    @Upsert
    suspend fun upsert(list: List<SupplierModel>)

    @Query("SELECT * FROM Supplier WHERE isDeleted = 0 ORDER BY nama ASC")
    suspend fun selectAllList(): List<SupplierModel>
}
