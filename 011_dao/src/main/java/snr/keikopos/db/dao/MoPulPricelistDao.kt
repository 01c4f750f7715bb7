package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.models.MoPulPricelistModel

@Dao
interface MoPulPricelistDao {

    @Upsert
    suspend fun upsert(list: List<MoPulPricelistModel>)

    /** The stored pricelist by category, brand and price. */
    @Query("SELECT * FROM MoPulPricelist ORDER BY tipe, brand, harga")
    suspend fun selectAll(): List<MoPulPricelistModel>
}
