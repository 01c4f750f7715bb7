package snr.keikopos.feature.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateSet
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatThousandSeparator

@Composable
private fun UnitListItemContent(
    unit: BarangUnitEntity,
    isCursor: Boolean,
    multiSelect: Boolean,
    selectedIds: SnapshotStateSet<String>,
    barangHarga: Double,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Cursor indicator
        if (isCursor) {
            Box(
                modifier = Modifier
                    .width(4.dp)
                    .height(56.dp)
                    .background(
                        color = MaterialTheme.colorScheme.primary,
                        shape = RoundedCornerShape(
                            topStart = 8.dp, bottomStart = 8.dp,
                        )
                    ),
            )
        }

        // Checkbox mode multi
        if (multiSelect) {
            // Reading the snapshot set here recomposes the row whenever the selection changes, so
            // the checkbox follows the set.
            val checked = unit.id in selectedIds
            // Keyed only on unit, so the callback is rebuilt when the row shows a different unit.
            // It adds or removes unit.id in the shared set, and the selection lives there rather
            // than in this row.
            val onCheckedChange: (Boolean) -> Unit = remember(unit) {
                { isChecked ->
                    if (isChecked) selectedIds.add(unit.id) else selectedIds.remove(unit.id)
                }
            }
            Checkbox(checked = checked, onCheckedChange = onCheckedChange)
            Spacer(Modifier.width(4.dp))
        }

        Column(
            modifier = Modifier
                .weight(1f)
                .padding(
                    start = if (!multiSelect && isCursor) 8.dp else 12.dp,
                    top = 12.dp,
                    bottom = 12.dp,
                ),
        ) {
            // Kode (barcode atau nama atau id)
            val kode = unit.barcode ?: unit.nama ?: unit.id
            Text(
                text = if (isCursor) "▸ $kode" else kode,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium,
                color = if (isCursor)
                    MaterialTheme.colorScheme.primary
                else
                    MaterialTheme.colorScheme.onSurface,
            )

            // Row: Nama + Stok + Status
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A null or blank name hides both this bracket label and the "Nama:" line below.
                if (!unit.nama.isNullOrBlank()) {
                    Text(
                        "[${unit.nama}]",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.outline,
                    )
                }
                Text(
                    "Stok: ${unit.stok.formatThousandSeparator()}",
                    style = MaterialTheme.typography.labelSmall,
                    color = if (unit.stok <= 0)
                        MaterialTheme.colorScheme.error
                    else
                        MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    unit.status,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.outline,
                )
            }

            // Row: Nama
            if (!unit.nama.isNullOrBlank()) {
                Text(
                    "Nama: ${unit.nama}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            // Row: Harga
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A null unit price falls back to the item price. A unit price of 0 is not null,
                // so it is shown as 0.
                val hargaDisplay = unit.harga ?: barangHarga
                Text(
                    "Harga: ${hargaDisplay.formatCurrency()}/unit",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Total shows only when both values are positive, e.g. 2500 × 4 → Total 10000.
                // Zero or negative stock hides it and turns the stock label red.
                if (hargaDisplay > 0 && unit.stok > 0) {
                    Text(
                        "Total: ${(hargaDisplay * unit.stok).formatCurrency()}",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            }

            // KP (kode produksi)
            if (!unit.kodeProduksi.isNullOrBlank()) {
                Text(
                    "KP: ${unit.kodeProduksi}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.outline,
                )
            }
        }

        // Mode single: teks pilih
        if (!multiSelect) {
            // Single-select rows show this label instead of a checkbox.
            Text(
                "PILIH",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
