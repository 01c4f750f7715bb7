/*
 * Replaces the result-item list with a single ResultItem built from the completed production
 * order's product code, using an empty code when no order is set.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

import snr.keikopos.db.entities.ProductionOrderEntity

internal class SPKResultItemsCoroutine(
    private val completeItemDelegate: MutableState<ProductionOrderEntity?>,
    private val resultItemsDelegate: MutableState<List<ResultItem>>,
) {
    suspend fun run() {
        resultItemsDelegate.value = mutableListOf(ResultItem(kodeBarang = completeItemDelegate.value?.kodeProduk ?: "", namaBarang = completeItemDelegate.value?.kodeProduk ?: ""))
    }
}
