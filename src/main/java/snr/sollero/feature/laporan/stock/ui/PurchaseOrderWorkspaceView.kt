/*
 * Renders the summary and item-list parts of a purchase-order workspace as cards.
 * RingkasanKebutuhan places four totals from StokPerSupplierUiState side by side, each in a
 * MetrikKecil card. DaftarItemPo wraps the PO items and passes the quantity-change and remove
 * callbacks on without handling them. Each card takes its colours from rememberErpColors and hands
 * its body to a separate content function, together with the card's scope.
 */
package snr.sollero.feature.laporan.stock.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.sollero.global.formatCurrency
import snr.sollero.global.formatNumber
import snr.sollero.ui2.components.WinUiCard
import snr.sollero.ui2.theme.rememberErpColors

@Composable
private fun RingkasanKebutuhan(state: StokPerSupplierUiState) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top
    ) {
        // A weight of 1f on every card gives each one a quarter of the row width left after the
        // 6.dp gaps. Modifier.weight is only available inside the Row's scope, so these modifiers
        // are built here and passed down.
        MetrikKecil(label = "Total Order", nilai = formatNumber(state.totalOrder), modifier = Modifier.weight(1f))
        // Only the order value goes through formatCurrency; the other three totals are formatted
        // as plain numbers.
        MetrikKecil(label = "Nilai Order", nilai = formatCurrency(state.totalNilaiOrder), modifier = Modifier.weight(1f))
        MetrikKecil(label = "Terjual", nilai = formatNumber(state.totalTerjual), modifier = Modifier.weight(1f))
        MetrikKecil(label = "Stok", nilai = formatNumber(state.totalStok), modifier = Modifier.weight(1f))
    }
}

@Composable
private fun MetrikKecil(
    label: String,
    nilai: String,
    modifier: Modifier = Modifier
) {
    val colors = rememberErpColors()
    WinUiCard(modifier = modifier, title = label.uppercase()) {
        metrikKecilContent(colors = colors, nilai = nilai, columnScope = this)
    }
}

@Composable
private fun DaftarItemPo(
    items: List<PoItem>,
    onChangeQty: (String, Double) -> Unit,
    onRemove: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = rememberErpColors()
    WinUiCard(modifier = modifier, title = "ITEM PO") {
        daftarItemPoContent(items = items, colors = colors, onChangeQty = onChangeQty, onRemove = onRemove, columnScope = this)
    }
}
