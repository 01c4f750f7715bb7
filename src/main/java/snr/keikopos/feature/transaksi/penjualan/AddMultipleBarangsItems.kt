package snr.keikopos.feature.transaksi.penjualan

import snr.keikopos.models.v_BarangModel

/**
 * Adds multiple items with their quantities
 * @param items Map of key to (item, quantity) pairs
 */
internal suspend fun addMultipleBarangsItems(
    viewModel: PenjualanViewModel,
    items: Map<String, Pair<v_BarangModel, Double>>
) {
    // Delegates unchanged to addMultipleBarangs, and the map keys and quantities are not checked
    // here.
    addMultipleBarangs(viewModel, items)
}
