/*
 * Small composable pieces for a purchase-order panel. They lay out table header and cell text
 * inside a row, show the chosen supplier with an item search field, and summarise item count and
 * total value. A plain helper turns typed quantity text into a quantity update for one item. The
 * table helpers must be called inside a Row, because they rely on RowScope.weight.
 */
package snr.sollero.feature.laporan.stock.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import snr.sollero.global.formatCurrency
import snr.sollero.ui2.components.ErpSearchField
import snr.sollero.ui2.theme.ErpColorPalette

/**
 * Each header's share of the row width is its bobot divided by the sum of all weights in that row.
 * For example, weights 2 and 1 give two-thirds and one-third. Setting kanan aligns the text to the
 * end.
 */
@Composable
private fun RowScope.TabelKepala(
    teks: String,
    bobot: Float,
    warna: Color,
    kanan: Boolean = false,
) {
    Text(
        text = teks,
        modifier = Modifier
            .weight(bobot)
            .padding(horizontal = 4.dp),
        style = MaterialTheme.typography.labelSmall,
        color = warna,
        textAlign = if (kanan) TextAlign.End else TextAlign.Start,
        maxLines = 1,
    )
}

/**
 * Same layout as TabelKepala but uses bodySmall, so header and cell columns line up when they are
 * given matching weights.
 */
@Composable
private fun RowScope.TabelSel(
    teks: String,
    bobot: Float,
    warna: Color,
    kanan: Boolean = false,
) {
    Text(
        text = teks,
        modifier = Modifier
            .weight(bobot)
            .padding(horizontal = 4.dp),
        style = MaterialTheme.typography.bodySmall,
        color = warna,
        textAlign = if (kanan) TextAlign.End else TextAlign.Start,
        maxLines = 1,
    )
}

@Composable
private fun PoSupplierDanCari(
    state: StokPerSupplierUiState,
    onCariPoChange: (String) -> Unit,
) {
    // A blank or whitespace-only supplier name shows the placeholder text instead.
    Text(
        text = state.poSupplierNama.ifBlank { "Belum pilih supplier" },
        style = MaterialTheme.typography.bodyMedium,
        fontWeight = FontWeight.SemiBold,
    )
    Spacer(modifier = Modifier.height(6.dp))
    ErpSearchField(
        value = state.cariPo,
        onValueChange = onCariPoChange,
        placeholder = "Cari item PO...",
        modifier = Modifier.fillMaxWidth(),
        // Clearing the field resets the PO search text
        onClear = remember(onCariPoChange) { { onCariPoChange("") } },
    )
}

@Composable
private fun RingkasanItemPo(state: StokPerSupplierUiState) {
    // Both rows read the same poItems list, so the count and the total always describe the same
    // items.
    BarisRingkasan("Jumlah item", state.poItems.size.toString())
    // An empty list sums to zero, so the total shows a formatted zero.
    BarisRingkasan("Total nilai", formatCurrency(state.poItems.sumOf { it.subTotal }), tebal = true)
}

@Composable
private fun MetrikKecilIsi(colors: ErpColorPalette, nilai: String) {
    Text(
        text = nilai,
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.Bold,
        color = colors.textPrimary,
    )
}

private fun qtyItemPoBerubah(
    onChangeQty: (String, Double) -> Unit,
    it: PoItem,
    teks: String,
) {
    // If parseOrderDraft returns null, nothing is forwarded and the item keeps its current
    // quantity. Otherwise the item is identified to the caller by its kode.
    parseOrderDraft(teks)?.let { qty -> onChangeQty(it.kode, qty) }
}
