package snr.keikopos.shared.ppob

import snr.keikopos.models.MoPulPricelistModel

/** Grouping, filtering and searching of the PPOB pricelist; names compare ignoring case. */
object KatalogPpob {
    fun kategori(daftar: List<MoPulPricelistModel>): List<GrupPpob> = kelompok(daftar) { it.tipe }

    fun merek(daftar: List<MoPulPricelistModel>): List<GrupPpob> = kelompok(daftar, SaringanJualPpob::namaProduk)

    private fun kelompok(daftar: List<MoPulPricelistModel>, kunci: (MoPulPricelistModel) -> String) =
        daftar.filter { kunci(it).isNotBlank() }.groupBy { kunci(it).lowercase() }.map { (_, g) -> GrupPpob(kunci(g.first()), g) }

    /** The products of [kategori] and [merek]; an empty name does not filter. */
    fun saring(daftar: List<MoPulPricelistModel>, kategori: String, merek: String = ""): List<MoPulPricelistModel> =
        daftar.filter {
            (kategori.isEmpty() || it.tipe.equals(kategori, ignoreCase = true)) &&
                (merek.isEmpty() || SaringanJualPpob.namaProduk(it).equals(merek, ignoreCase = true))
        }

    fun pencarianAktif(teks: String): Boolean = teks.isNotBlank()

    /** Every word of [teks] stands in the code, brand, operator, details, category or price. */
    fun cocokCari(item: MoPulPricelistModel, teks: String): Boolean {
        val isi = with(item) { "$kode $brand $operator $details $tipe ${harga.toLong()}" }.lowercase()
        return teks.lowercase().split(' ').filter { it.isNotBlank() }.all { it in isi }
    }
}
