/*
 * Room access to two tables: MoPulPricelist rows, written in bulk by upsert and read back whole,
 * and HargaKhususProdukPpob special prices, stored and read the same way with no filter.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.models.MoPulPricelistModel
import snr.keikopos.shared.ppob.HargaKhususProdukPpob

@Dao
interface MoPulPricelistDao {

    @Upsert
    suspend fun upsert(list: List<MoPulPricelistModel>)

    /** The stored pricelist by category, brand and price. */
    @Query("SELECT * FROM MoPulPricelist ORDER BY tipe, brand, harga")
    suspend fun selectAll(): List<MoPulPricelistModel>

    /**
     * Upsert inserts new rows and replaces those whose primary key already exists.
     */
    @Upsert
    suspend fun simpanHargaKhusus(list: List<HargaKhususProdukPpob>)

    @Query("SELECT * FROM HargaKhususProdukPpob")
    suspend fun hargaKhusus(): List<HargaKhususProdukPpob>
}
