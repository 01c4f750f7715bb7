package snr.sollero.feature.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.sollero.feature.shared.controller.CariBarangController

// Helpers used by CariBarangView: the keyboard and search-change handlers, the focus tweak,
// the clear button, the selection summary bar, the tipe produk list items, and the accessors
// for the quantity and price text states.

private fun kartuBarangQtyGet(qtyText: MutableState<String>): String = qtyText.value

private fun kartuBarangQtySet(qtyText: MutableState<String>, value: String) { qtyText.value = value }

private fun kartuBarangHargaGet(hargaText: MutableState<String>): String = hargaText.value

private fun kartuBarangHargaSet(hargaText: MutableState<String>, value: String) { hargaText.value = value }

private fun barisHargaGet(hargaText: MutableState<String>): String = hargaText.value

private fun barisHargaSet(hargaText: MutableState<String>, value: String) { hargaText.value = value }

private fun barisQtyGet(qtyText: MutableState<String>): String = qtyText.value

private fun barisQtySet(qtyText: MutableState<String>, value: String) { qtyText.value = value }

// First press applies a pending search, next press selects the first row, then picks the selected row.
private fun <T> KeyboardActionScope.onSearchDone(
    controller: CariBarangController,
    barangList: List<T>,
    multiSelectEnabled: Boolean,
    onPilihItem: (T) -> Unit
) {
    // The typed text differs from the applied search term, so this press only applies it and
    // returns to page 1; selecting or picking waits for a later press.
    if (controller.searchInput.text != controller.searchTerm) {
        controller.searchTerm = controller.searchInput.text; controller.currentPage = 1
    } else if (barangList.isNotEmpty() && controller.selectedIndex == -1) {
        // selectedIndex -1 means no row is selected; an empty list leaves it at -1.
        controller.selectedIndex = 0
    } else if (!multiSelectEnabled && controller.selectedIndex in barangList.indices) {
        // Only single-select mode picks on Done. The range check skips an index that no longer
        // fits the current list.
        onPilihItem(barangList[controller.selectedIndex])
    }
}

private fun onSearchChange(controller: CariBarangController, newText: String) {
    controller.ubahPencarian(newText)
}

private fun FocusProperties.disableFocus() { canFocus = false }

@Composable
private fun ClearSearchButton(controller: CariBarangController) {
    // The clear button appears only while the search field holds text.
    if (controller.searchInput.text.isNotEmpty()) {
        // Keyed on controller, so the same lambda is reused across recompositions until the
        // controller changes.
        val onClick = remember(controller) { { controller.kosongkanPencarian() } }
        // canFocus is false, so focus traversal skips this button.
        IconButton(onClick = onClick, modifier = Modifier.focusProperties { disableFocus() }) {
            Icon(Icons.Default.Close, contentDescription = "Bersihkan", modifier = Modifier.size(16.dp))
        }
    }
}

private fun LazyListScope.tipeProdukItems(controller: CariBarangController) {
    val tipeProdukList = controller.allTipeProduk
    items(tipeProdukList.size) { index ->
        val tipe = tipeProdukList[index]
        // Choosing a tipe always resets merkId to null, so no merk filter stays set with the new
        // tipe.
        val onClick = remember(tipe, controller) { { controller.ubahFiltersementara(tipeId = tipe.id, merkId = null) } }
        Row(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The radio button and the whole row share one handler, so tapping either does the
            // same thing.
            RadioButton(selected = controller.selectedTipeId == tipe.id, onClick = onClick)
            Spacer(Modifier.width(4.dp))
            Text(tipe.nama_tipe, fontSize = 12.sp)
        }
    }
}

@Composable
private fun SelectedItemsBar(controller: CariBarangController) {
    Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text("${controller.selectedItems.size} barang dipilih", color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        val onClick = remember(controller) { { controller.kosongkanPilihan() } }
        TextButton(onClick = onClick) { Text("Bersihkan", fontSize = 12.sp) }
    }
}
