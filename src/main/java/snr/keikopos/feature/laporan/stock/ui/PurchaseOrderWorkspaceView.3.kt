/*
 * Renders pieces of a purchase-order workspace in Compose: a label/value summary row, the list of
 * items already in the PO draft, and a list of stock-need rows that can be sent to the PO. Every
 * composable reads its colors from LocalErpColors and keeps no state of its own. Quantity edits,
 * removals, order-text edits, opname and add-to-PO actions all leave through callbacks, so the
 * caller owns the item list and the draft map and must pass updated values back in for the screen
 * to change. Both lists hand items to their callbacks by kode or by the whole row.
 */
package snr.keikopos.feature.laporan.stock.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.laporan.stock.StokPerSupplierBaris
import snr.keikopos.ui2.theme.LocalErpColors

@Composable
private fun BarisRingkasan(label: String, nilai: String, tebal: Boolean = false) {
    val c = LocalErpColors.current
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = c.textSecondary, style = MaterialTheme.typography.labelSmall)
        // The tebal flag changes three things together on the value text: primary color,
        // titleMedium and ExtraBold when true, otherwise secondary color, labelMedium and normal
        // weight. The label keeps the same style either way.
        Text(nilai, color = if (tebal) c.textPrimary else c.textSecondary, style = if (tebal) MaterialTheme.typography.titleMedium else MaterialTheme.typography.labelMedium, fontWeight = if (tebal) FontWeight.ExtraBold else FontWeight.Normal)
    }
}

// ---- Daftar item PO ----------------------------------------------------------

@Composable
private fun DaftarItemPo(items: List<PoItem>, onChangeQty: (String, Double) -> Unit, onRemove: (String) -> Unit, modifier: Modifier = Modifier) {
    val c = LocalErpColors.current
    WinUiCard(modifier = modifier) {
        // With no items, a hint is shown and the card content returns early, so no LazyColumn is
        // built at all.
        if (items.isEmpty()) {
            Text("Belum ada item. Pilih supplier / cari barang di kiri, lalu Tambah Semua atau klik + per baris.", color = c.textMuted, style = MaterialTheme.typography.bodySmall)
            return@WinUiCard
        }
        LazyColumn(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Rows are produced by position, but each callback still identifies its item by kode
            // rather than by index.
            items(items.size) { idx ->
                val item = items[idx]
                Row(Modifier.fillMaxWidth().background(c.panelInner).border(1.dp, c.border).padding(5.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(item.namaBarang, color = c.textPrimary, style = MaterialTheme.typography.labelMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(item.kode, color = c.textMuted, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    OutlinedTextField(value = formatQtyErp(item.qty), onValueChange = { s -> s.toDoubleOrNull()?.let { v -> onChangeQty(item.kode, v) } }, modifier = Modifier.width(80.dp), singleLine = true, label = { Text("qty", maxLines = 1, overflow = TextOverflow.Ellipsis) }, textStyle = MaterialTheme.typography.bodySmall)
                    // The subtotal comes from the item, so it only changes once the caller updates
                    // the qty and recomposes.
                    Text(formatRupiahErp(item.subtotal), color = c.accent, style = MaterialTheme.typography.labelSmall, modifier = Modifier.width(90.dp), textAlign = TextAlign.End, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // Removal passes only kode, so the caller decides which entry or entries with
                    // that code to drop.
                    NudgeIcon(icon = {
                        AutoMirrorIcon(
                            modifier =
                                Modifier.size(
                                    11.dp,
                                ),
                        )
                    }, dampak = "Hapus dari daftar PO.", modifier = Modifier, onClick = { onRemove(item.kode) })
                }
            }
        }
    }
}

// ---- Daftar kebutuhan stok ---------------------------------------------------

@Composable
fun DaftarKebutuhanErp(
    rows: List<StokPerSupplierBaris>,
    urut: StokUrut,
    naik: Boolean,
    onSort: (StokUrut) -> Unit,
    onOpname: (StokPerSupplierBaris) -> Unit,
    onAddToPo: (StokPerSupplierBaris) -> Unit,
    orderDraft: Map<String, String>,
    onEditOrder: (String, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = LocalErpColors.current
    WinUiCard(modifier = modifier) {
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Rows are keyed by item code so edits stay attached to the right row.
            items(rows, key = { it.kode }) { row ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    TabelSel(row.kode, 1f, c.textPrimary)
                    // The draft text is looked up by kode and shows empty when no entry exists.
                    // Every keystroke is forwarded unparsed, so the caller stores the raw string
                    // and must handle any parsing itself.
                    OutlinedTextField(value = orderDraft[row.kode] ?: "", onValueChange = { s -> onEditOrder(row.kode, s) }, modifier = Modifier.width(80.dp), singleLine = true, textStyle = MaterialTheme.typography.bodySmall)
                    // Both buttons hand over the whole row rather than the code, so the caller
                    // gets the supplier stock data with the action.
                    TextButton(onClick = { onOpname(row) }) { Text("Opname", style = MaterialTheme.typography.labelSmall) }
                    TextButton(onClick = { onAddToPo(row) }) { Text("+", style = MaterialTheme.typography.labelSmall) }
                }
            }
        }
    }
}
