package snr.keikopos.shared.hpp

/** The cost a sale books: the stock's average cost, or its last purchase price; the item's cost where the stock has none. */
fun hppTerpakai(metode: MetodeHpp, hppBarang: Double, hppStok: Double?, hppTerakhirStok: Double?): Double {
    val pilihan = if (metode == MetodeHpp.HARGA_BELI_TERAKHIR) hppTerakhirStok else hppStok
    return pilihan?.takeIf { it > 0.0 } ?: hppBarang
}
