/*
 * Holds one product row for display; the special price and description may be null, and the
 * description defaults to null.
 */
package snr.keikopos.feature.ppob

import snr.keikopos.shared.ppob.HargaKhususProdukPpob

internal data class BarisTampilPpob(
    val kode: String,
    val nama: String,
    val merek: String,
    val tipe: String,
    val hpp: Double,
    val jual: Double,
    val hargaKhusus: HargaKhususProdukPpob?,
    val pascabayar: Boolean,
    val deskripsi: String? = null,
)
