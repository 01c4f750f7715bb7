/*
 * Reads multi-price rows. A barcode lookup returns every live price stored under that barcode,
 * while selectAll also includes deleted rows.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import snr.keikopos.models.BarangMultiPriceModel

@Dao
interface BarangMultiPriceDao {

    /**
     * The result may hold several rows for one barcode, or none.
     */
    @Query("SELECT * FROM BarangMultiPrice WHERE isDeleted = 0 AND barcode = :barcode")
    suspend fun selectByBarcode(barcode: String): List<BarangMultiPriceModel>

    /**
     * Includes rows flagged isDeleted.
     */
    @Query("SELECT * FROM BarangMultiPrice")
    suspend fun selectAll(): List<BarangMultiPriceModel>
}
