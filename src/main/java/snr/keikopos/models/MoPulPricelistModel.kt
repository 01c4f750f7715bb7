package snr.keikopos.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One product of the local PPOB (phone credit and bills) pricelist, as the provider's catalogue
 * was last stored: tipe is its category, brand and operator its maker, harga its selling price,
 * hpp the provider's price.
 */
@Entity(tableName = "MoPulPricelist")
data class MoPulPricelistModel(
    @PrimaryKey val idBarang: String,
    val kode: String,
    val details: String = "",
    val operator: String = "",
    val tipe: String = "",
    val harga: Double = 0.0,
    val soft_product_kode: String = "",
    val brand: String = "",
    val hpp: Double = 0.0,
)
