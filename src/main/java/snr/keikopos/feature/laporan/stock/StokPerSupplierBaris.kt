package snr.keikopos.feature.laporan.stock

/**
 * An item's stock at a location, what it sold in the period and what should be ordered: the sales
 * or the minimum stock, whichever is more, less the stock.
 */
data class StokPerSupplierBaris(
    val idBarang: String,
    val kode: String,
    val nama: String,
    val lokasi: String,
    val supplier: String,
    val satuan: String,
    val stok: Double,
    val terjual: Double,
    val stokMin: Double,
    val hpp: Double,
) {
    /** An item at a location: what its typed order is kept by. */
    val kunci: String get() = "$kode|$lokasi"
    val order: Double get() = (maxOf(terjual, stokMin) - stok).coerceAtLeast(0.0)
    val nilaiOrder: Double get() = order * hpp
    val perluOrder: Boolean get() = order > 0.0
}
