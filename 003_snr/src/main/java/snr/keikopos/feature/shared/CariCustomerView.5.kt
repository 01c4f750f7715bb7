package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import snr.keikopos.feature.shared.controller.CariCustomerController
import snr.keikopos.models.CustomerModel

// ============================================================================
// MODE MENU — search keyboard handling for menu mode
// ============================================================================

// First press applies a pending search, then selects the first row, then picks the selected row.
private fun cariCustomerOnSearch(controller: CariCustomerController, customerList: List<CustomerModel>, onPilihItem: (CustomerModel) -> Unit, scope: KeyboardActionScope) {
    // Enter while the typed text differs from searchTerm only calls pakaiPencarianSekarang,
    // because customerList still matches the old term and picking from it would use stale rows.
    if (controller.searchInput.text != controller.searchTerm) {
        controller.pakaiPencarianSekarang()
    } else {
        // selectedIndex -1 means nothing is highlighted, so the first Enter highlights row 0 and a
        // later Enter picks it; an empty list does nothing.
        if (customerList.isNotEmpty() && controller.selectedIndex == -1) {
            controller.selectedIndex = 0
        } else if (controller.selectedIndex in customerList.indices) {
            onPilihItem(customerList[controller.selectedIndex])
        }
    }
}

private fun cariCustomerOnSearchTextChange(controller: CariCustomerController, newText: String) {
    controller.ubahPencarian(newText)
}

@Composable
private fun cariCustomerTrailingIcons(onTambahCustomer: () -> Unit, controller: CariCustomerController) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Both buttons refuse focus, so keyboard focus is never moved onto them.
        IconButton(onClick = onTambahCustomer, modifier = Modifier.focusProperties { canFocus = false }) {
            Icon(Icons.Default.Add, contentDescription = null)
        }
        // Clear appears only while the field holds text.
        if (controller.searchInput.text.isNotEmpty()) {
            IconButton(onClick = controller::kosongkanPencarian, modifier = Modifier.focusProperties { canFocus = false }) {
                Icon(Icons.Default.Clear, contentDescription = null)
            }
        }
    }
}

private fun cariCustomerList(customerList: List<CustomerModel>, controller: CariCustomerController, onPilihItem: (CustomerModel) -> Unit, scope: LazyListScope) {
    scope.itemsIndexed(
        items = customerList,
    ) { index, customer ->
        BarisCustomer(
            item = customer,
            isSelected = index == controller.selectedIndex,
            onPilih = { onPilihItem(customer) },
        )
    }
}

// ============================================================================
// MODE ERP
// ============================================================================

private fun cariCustomerErpOnSearchChange(controller: CariCustomerController, it: String) {
    controller.ubahPencarian(it)
}

private fun cariCustomerErpList(customerList: List<CustomerModel>, controller: CariCustomerController, onPilihItem: (CustomerModel) -> Unit, scope: LazyListScope) {
    scope.itemsIndexed(
        items = customerList,
    ) { index, customer ->
        BarisCustomerErp(
            item = customer,
            isSelected = index == controller.selectedIndex,
            onPilih = { onPilihItem(customer) },
        )
    }
}
