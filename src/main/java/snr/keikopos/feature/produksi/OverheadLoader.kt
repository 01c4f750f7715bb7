/*
 * Loads the overhead entries of one production order from sumberProduksi, formats each cost with
 * thousand separators, and opens the overhead form for that order. load is a suspend function, so
 * it must run inside a coroutine.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.shared.laporan.SumberDataProduksi

internal class OverheadLoader(
    private val item: ProductionOrderEntity,
    private val sumberProduksi: SumberDataProduksi,
    private val overheadItems: MutableState<List<SPKScreenOverheadItem>>,
    private val editOverheadItem: MutableState<ProductionOrderEntity?>,
    private val showAddOverhead: MutableState<Boolean>,
    private val showAddBahan: MutableState<Boolean>,
) {
    suspend fun load() {
        overheadItems.value = sumberProduksi.overheadSpk(item.noSpk).map { o ->
            SPKScreenOverheadItem(o.id, o.nama, formatThousandSeparator(o.biaya), o.kodeAkunBayar, o.metodeBayar)
        }
        editOverheadItem.value = item
        // This toggles rather than sets, so loading again while the form is open closes it; the
        // bahan form is hidden either way.
        showAddOverhead.value = !showAddOverhead.value
        showAddBahan.value = false
    }
}
