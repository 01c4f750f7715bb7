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

    /** The zones of the preset "Umum + Bali": Bali and the islands around it. */
    const val ZONA_UMUM_BALI = "Bali,Nusa Tenggara"

    /**
     * The field's text after an edit: an option picked from the suggestions ([baru] is one of
     * [opsi]) takes the place of the name being typed after the last comma, once; typed text
     * stands as typed.
     */
    fun gabungPilihan(lama: String, baru: String, opsi: List<String>): String {
        if (opsi.none { it.equals(baru, ignoreCase = true) }) return baru
        val sudah = pisah(lama.substringBeforeLast(',', "")).filterNot { it.equals(baru, ignoreCase = true) }
        return (sudah + baru).joinToString(",")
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
