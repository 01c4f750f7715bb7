/*
 * Renders one row of the stock-needs table inside a lazy list by looking up the row at index and
 * laying out its cells, an editable order box and two action buttons. It keeps no state of its
 * own: the box shows text from the caller's orderDraft map, and every edit or button click goes
 * back through a callback. The caller must therefore update orderDraft before a typed edit can
 * appear.
 */
package snr.keikopos.feature.laporan.stock.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.laporan.stock.StokPerSupplierBaris
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatNumber
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.components.ErpIconButton
import snr.keikopos.ui2.components.WinUiTextBox
import snr.keikopos.ui2.theme.ErpColorPalette

@Composable
internal fun LazyItemScope.DaftarKebutuhanErpItemContent(
    index: Int,
    items: List<StokPerSupplierBaris>,
    colors: ErpColorPalette,
    orderDraft: Map<String, String>,
    onEditOrder: (StokPerSupplierBaris, String) -> Unit,
    onOpname: (StokPerSupplierBaris) -> Unit,
    onAddToPo: (StokPerSupplierBaris) -> Unit,
) {
    // items[index] throws if index is outside the list, so the caller must pass an index taken
    // from this same list.
    val row = items[index]
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 1.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The numbers passed to TabelSel, together with the order box's 1.1 weight, add up to 7.3,
        // while the 64 dp button column is fixed. For example, the name cell's 2.4 is about a
        // third of that total.
        TabelSel(row.kode, 0.9f, colors.textSecondary)
        TabelSel(row.nama, 2.4f, colors.textPrimary)
        TabelSel(formatNumber(row.stok), 0.8f, colors.textPrimary, kanan = true)
        TabelSel(formatNumber(row.terjual), 0.8f, colors.textPrimary, kanan = true)
        // Edits are passed up as raw text through onEditOrder, kept per item and location (row.kunci).
        Box(modifier = Modifier.weight(1.1f).padding(horizontal = 4.dp)) {
            // An unsaved draft entry takes precedence over the computed order quantity.
            WinUiTextBox(
                value = orderDraft[row.kunci] ?: formatNumber(row.order),
                onValueChange = { updated -> onEditOrder(row, updated) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
            )
        }
        // This value is read from the row itself, so it does not follow unsaved text typed into
        // the order box.
        TabelSel(formatCurrency(row.nilaiOrder), 1.3f, colors.textPrimary, kanan = true)
        Row(modifier = Modifier.width(64.dp), horizontalArrangement = Arrangement.spacedBy(2.dp)) {
            // Each button puts row.kode in its description and tooltip, so the actions of
            // different rows can be told apart.
            ErpIconButton(
                icon = Icons.Outlined.Edit,
                contentDescription = "Buka stock opname ${row.kode}",
                variant = ErpButtonVariant.SECONDARY,
                tooltip = "Buka stock opname ${row.kode}",
                onClick = { onOpname(row) },
            )
            ErpIconButton(
                icon = Icons.Default.Add,
                contentDescription = "Tambah ${row.kode} ke PO",
                variant = ErpButtonVariant.PRIMARY,
                tooltip = "Tambah ${row.kode} ke Purchase Order",
                onClick = { onAddToPo(row) },
            )
        }
    }
}
