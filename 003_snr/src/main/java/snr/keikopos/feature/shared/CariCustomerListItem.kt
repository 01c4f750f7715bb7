package snr.keikopos.feature.shared

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import snr.keikopos.feature.shared.controller.CariCustomerController
import snr.keikopos.models.CustomerModel

/**
 * Draws one row. Items must be the list whose size sets the item count, or indexing throws.
 */
class CariCustomerListItem(
    private val items: List<CustomerModel>,
    private val controller: CariCustomerController,
    private val onPilihItem: (CustomerModel) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        val customer = items[index]
        // Highlighted only when the row index equals the controller's selectedIndex. The click
        // passes the customer, not the index.
        BarisCustomer(
            customer = customer,
            terpilih = index == controller.selectedIndex,
            onClick = { onPilihItem(customer) }
        )
    }
}
