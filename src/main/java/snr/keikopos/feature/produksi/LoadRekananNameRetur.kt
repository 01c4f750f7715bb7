/*
 * Stores the name found for the return order's rekananId in rekananNamaRetur. It stores null when
 * the id is null, the lookup yields nothing or the lookup throws.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.shared.laporan.SumberDataProduksi

internal suspend fun loadRekananNameRetur(
    rekananNamaRetur: MutableState<String?>,
    returSpk: ProductionOrderEntity,
    sumberProduksi: SumberDataProduksi
) {
    rekananNamaRetur.value = try {
        returSpk.rekananId?.let { sumberProduksi.namaRekananPerId()[it] }
    } catch (_: Exception) { null }
}
