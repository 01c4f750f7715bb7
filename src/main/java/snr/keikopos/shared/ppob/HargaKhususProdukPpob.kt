package snr.keikopos.shared.ppob

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlin.math.roundToLong

/**
 * The store's own price of one PPOB product, kept across reloads of the provider's price list:
 * a fixed selling price ([TETAP]), or a margin in Rupiah over the provider's price ([RUPIAH]),
 * rounded to the nearest Rp500.
 */
@Entity(tableName = "HargaKhususProdukPpob")
data class HargaKhususProdukPpob(@PrimaryKey val kode: String, val jenis: String, val nilai: Double) {
    fun hargaJual(hpp: Double): Double = if (jenis == TETAP) nilai else ((hpp + nilai) / 500.0).roundToLong() * 500.0

    companion object {
        const val TETAP = "TETAP"
        const val RUPIAH = "RUPIAH"
    }
}
