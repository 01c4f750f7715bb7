package snr.keikopos.shared.ppob

import snr.keikopos.models.MoPulPricelistModel

/**
 * The part of the PPOB catalogue this store sells: the categories and zones kept in the shop
 * settings as comma-separated names, each empty for all.
 */
object SaringanJualPpob {
    class Saringan(val kategori: List<String>, val zona: List<String>) {
        val kosong: Boolean get() = kategori.isEmpty() && zona.isEmpty()
    }

    fun baca(kategori: String?, zona: String?) = Saringan(pisah(kategori), pisah(zona))

    private fun pisah(csv: String?) = csv.orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }

    /** The products of a sold category whose details name a sold zone. */
    fun saring(daftar: List<MoPulPricelistModel>, saringan: Saringan): List<MoPulPricelistModel> = daftar.filter { item ->
        (saringan.kategori.isEmpty() || saringan.kategori.any { it.equals(item.tipe, ignoreCase = true) }) &&
            (saringan.zona.isEmpty() || saringan.zona.any { item.details.contains(it, ignoreCase = true) })
    }

    /** The product's brand, or its operator. */
    fun namaProduk(item: MoPulPricelistModel): String = item.brand.ifBlank { item.operator }
}
