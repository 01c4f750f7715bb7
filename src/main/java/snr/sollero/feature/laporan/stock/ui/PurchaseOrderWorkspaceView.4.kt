/*
 * Renders the purchase order's item list as a lazy list with one row per item, showing code, name,
 * quantity, unit, subtotal and a remove button. The composable holds no state of its own. Quantity
 * edits and removals go back to the caller through onChangeQty and onRemove, and the list redraws
 * from the items the caller passes in.
 */
package snr.sollero.feature.laporan.stock.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.sollero.global.formatThousandSeparator
import snr.sollero.ui2.components.ErpButtonVariant
import snr.sollero.ui2.components.ErpIconButton
import snr.sollero.ui2.components.WinUiTextBox
import snr.sollero.ui2.theme.ErpColorPalette

// One row per purchase order item: code, name, quantity field, unit, subtotal and remove button.
@Composable
private fun DaftarItemPo(
    items: List<PoItem>,
    onRemove: (String) -> Unit,
    onChangeQty: (PoItem, String) -> Unit,
    modifier: Modifier,
    colors: ErpColorPalette
) {
    LazyColumn(modifier = modifier) {
        // Rows are created by index with no key, so Compose tracks each row by its position in the
        // list rather than by item code.
        items(items.size) { idx ->
            val item = items[idx]
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The name column takes the weight, so it gets whatever width remains after the
                // fixed 96, 36 and 104 dp columns, the icon button and the 6 dp gaps.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        item.kode,
                        style = MaterialTheme.typography.labelSmall,
                        color = colors.textMuted
                    )
                    Text(
                        item.nama,
                        style = MaterialTheme.typography.bodySmall,
                        fontWeight = FontWeight.Medium,
                        maxLines = 1
                    )
                }
                Box(modifier = Modifier.width(96.dp)) {
                    // The shown text comes only from item.qty, and raw typed text goes to the
                    // caller unparsed. For example, 3.0 shows as "3" and 2.5 stays "2.5". The
                    // field reflects an edit only after the caller supplies an item with an
                    // updated qty.
                    WinUiTextBox(
                        // Whole quantities are shown without a decimal part
                        value = if (item.qty == item.qty.toLong().toDouble()) item.qty.toLong().toString() else item.qty.toString(),
                        onValueChange = { teks -> onChangeQty(item, teks) },
                        label = "Qty",
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                Text(
                    item.satuan,
                    style = MaterialTheme.typography.labelSmall,
                    color = colors.textMuted,
                    maxLines = 1,
                    modifier = Modifier.width(36.dp)
                )
                // The fixed 104 dp width keeps subtotals aligned across rows, and the single line
                // limit stops large values from wrapping.
                Text(
                    formatThousandSeparator(item.subTotal),
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = colors.textPrimary,
                    maxLines = 1,
                    modifier = Modifier.width(104.dp)
                )
                // Removal passes only the item code, so the caller picks which entry to drop by
                // kode.
                ErpIconButton(
                    icon = Icons.Default.Close,
                    contentDescription = "Hapus ${item.kode} dari PO",
                    onClick = { onRemove(item.kode) },
                    variant = ErpButtonVariant.DANGER,
                    tooltip = "Buang ${item.kode} dari daftar Purchase Order"
                )
            }
        }
    }
}
