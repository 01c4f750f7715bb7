package snr.sollero.feature.master.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.sollero.feature.master.controller.LokasiController
import snr.sollero.global.formatNumber
import snr.sollero.ui2.theme.ErpColorPalette

/**
 * This extends ColumnScope, so it can only be called inside a Column.
 */
@Composable
private fun ColumnScope.LokasiStockSection(
    controller: LokasiController,
    colors: ErpColorPalette
) {
    // Edit mode shows stock figures for the existing location. A new location shows only a note
    // about where it becomes available.
    if (controller.isEdit) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Total Kuantitas Fisik", color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
            // The total is computed from controller.lokasiItem on every recomposition and passed
            // through formatNumber before the unit suffix is added.
            Text(
                formatNumber(controller.totalStok(controller.lokasiItem)) + " Unit/Pcs",
                color = colors.textPrimary,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Baris Stok Terkait", color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
            // Any nonzero row count is drawn in the warning color, because these are the rows the
            // note says deletion will clear. Zero uses the normal text color.
            Text(
                "${controller.jumlahStokLokasi} baris",
                color = if (controller.jumlahStokLokasi > 0) colors.semanticWarning else colors.textPrimary,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
            )
        }
    } else {
        Text(
            text = "Lokasi baru akan langsung tersedia di modul Penjualan, Pembelian, Stock Opname, dan Transfer Stok.",
            modifier = Modifier.padding(vertical = 4.dp),
            color = colors.textSecondary,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

@Composable
private fun ColumnScope.LokasiNoteText(colors: ErpColorPalette) {
    // This is fixed text only. It does not read the default cashier location from anywhere.
    Text(
        text = "• Lokasi default kasir adalah 'TK' (Toko).\n• Saat lokasi dihapus, seluruh baris stok yang terkait akan ikut dibersihkan (tombstone) dan disinkronkan secara aman ke seluruh perangkat.",
        modifier = Modifier.padding(vertical = 4.dp),
        color = colors.textMuted,
        style = MaterialTheme.typography.bodySmall.copy(fontSize = 11.5.sp)
    )
}
