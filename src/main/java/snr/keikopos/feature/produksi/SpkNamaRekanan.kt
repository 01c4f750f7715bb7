/*
 * Fills a state holder with the partner name of a production order.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.shared.laporan.SumberDataProduksi

suspend fun spkNamaRekanan(
    rekananNamaSheet: MutableState<String?>,
    terimaSpk: ProductionOrderEntity,
    sumberProduksi: SumberDataProduksi,
) {
// Becomes null when the order has no partner id, the name map lacks that id, or the lookup throws.
rekananNamaSheet.value = try {
    terimaSpk.rekananId?.let {
        sumberProduksi.namaRekananPerId()[it]
    }
} catch (_: Exception) { null }
}
