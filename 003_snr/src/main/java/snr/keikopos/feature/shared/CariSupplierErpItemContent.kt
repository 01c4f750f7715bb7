package snr.keikopos.feature.shared

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import snr.keikopos.feature.shared.controller.CariSupplierController
import snr.keikopos.models.SupplierModel

class CariSupplierErpItemContent(
    private val items: List<SupplierModel>,
    private val controller: CariSupplierController,
    private val onPilihItem: (SupplierModel) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(p1: LazyItemScope, index: Int) {
        val item = items[index]
        // Selection matches by position, not by supplier, so it stays on the index if items
        // reorder. A click passes this row's supplier.
        BarisSupplierErp(
            supplier = item,
            selected = index == controller.selectedIndex,
            onClick = { onPilihItem(item) }
        )
    }
}
