package snr.keikopos.feature.transaksi.penjualan

import snr.keikopos.models.v_BarangModel

/**
 * Adds multiple items with their own prices
 * @param items Map of key to (item, Double, Double) triples
 */
internal suspend fun addMultipleBarangsWithHargaItems(
    viewModel: PenjualanViewModel,
    items: Map<String, Triple<v_BarangModel, Double, Double>>
) {
    // Delegates unchanged to addMultipleBarangsWithHarga, and the two Double values are not
    // checked or reordered here.
    addMultipleBarangsWithHarga(viewModel, items)
}
