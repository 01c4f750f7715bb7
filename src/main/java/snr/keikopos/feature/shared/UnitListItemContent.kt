/*
 * Draws one row of a lazy list of units, invoked per index as the item content. The class reads
 * shared state (the cursor index, the set of checked ids and the mode) to pick the row tint. A
 * click moves the cursor and focuses the list, then either toggles the unit's id (multi-select) or
 * passes the unit to onSelect (single). The private composable of the same name draws the row
 * body: cursor bar, optional checkbox, code, name, stock, status, price with total, production
 * code and a PILIH label. Because the id set is a snapshot set, toggling an id recomposes the rows
 * that read it.
 */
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateSet
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatThousandSeparator

/**
 * selectedIndexDelegate holds the keyboard/click cursor, and barangHarga is the fallback price for
 * units with no price of their own.
 */
class UnitListItemContent(
    private val items: List<BarangUnitEntity>,
    private val multiSelect: Boolean,
    private val selectedIds: SnapshotStateSet<String>,
    private val onSelect: (BarangUnitEntity) -> Unit,
    private val selectedIndexDelegate: MutableState<Int>,
    private val isListFocusedDelegate: MutableState<Boolean>,
    private val barangHarga: Double
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be within items, or the lookup throws.
        val unit = items[index]

        val isFocusedInList = selectedIndexDelegate.value == index
        val isCheckedByUser = multiSelect && selectedIds.contains(unit.id)
        val isSelected = if (multiSelect) isCheckedByUser else isFocusedInList

        // Tint precedence: a checked unit gets 0.25 alpha, an unchecked cursor row in multi-select
        // gets 0.12, and the cursor row in single mode gets 0.3.
        val bgColor = when {
            isCheckedByUser -> MaterialTheme.colorScheme.primary.copy(alpha = 0.25f)
            multiSelect && isFocusedInList && !isCheckedByUser -> MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
            !multiSelect && isFocusedInList -> MaterialTheme.colorScheme.primary.copy(alpha = 0.3f)
            else -> Color.Transparent
        }

        // The translucent tint is composited over surfaceVariant so the card keeps an opaque
        // colour; untinted rows use plain surfaceVariant.
        CommonSurfaceCard(
            modifier = Modifier.fillMaxWidth(),
            backgroundColor = if (bgColor != Color.Transparent) bgColor.compositeOver(MaterialTheme.colorScheme.surfaceVariant) else MaterialTheme.colorScheme.surfaceVariant,
            onClick = {
                selectedIndexDelegate.value = index
                isListFocusedDelegate.value = true
                if (multiSelect) {
                    // Clicking a checked unit unchecks it, and onSelect is not called in
                    // multi-select mode.
                    if (selectedIds.contains(unit.id)) selectedIds.remove(unit.id)
                    else selectedIds.add(unit.id)
                } else {
                    // The cursor and focus are updated before onSelect runs, so the handler sees
                    // the clicked row as current.
                    onSelect(unit)
                }
            }
        ) {
            // The named arguments resolve to the private composable below, not the class
            // constructor.
            UnitListItemContent(
                unit = unit,
                barangHarga = barangHarga,
                multiSelect = multiSelect,
                isCursor = isFocusedInList,
                selectedIds = selectedIds
            )
        }
    }
}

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
            // A 4dp bar rounded only on its start corners marks the cursor row in both modes.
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
            // The checked state is read from the shared set on each recomposition, so the card
            // click and the checkbox stay in sync.
            val checked = unit.id in selectedIds
            // The lambda is keyed on unit, so it is rebuilt only when a different unit is shown in
            // this slot.
            val onCheckedChange: (Boolean) -> Unit = remember(unit) {
                { isChecked ->
                    if (isChecked) selectedIds.add(unit.id) else selectedIds.remove(unit.id)
                }
            }
            Checkbox(checked = checked, onCheckedChange = onCheckedChange)
            Spacer(Modifier.width(4.dp))
        }

        // weight(1f) lets the text column take the leftover width and keeps the PILIH label at the
        // end. The start padding drops from 12dp to 8dp only in single mode on the cursor row,
        // where the bar sits directly before it.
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
            // The cursor row gets a "▸ " prefix and the primary colour.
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
                // The name appears in brackets only when it is non-blank, and the same check gates
                // the "Nama:" line below.
                if (!unit.nama.isNullOrBlank()) {
                    Text(
                        "[${unit.nama}]",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.outline,
                    )
                }
                // Stock of zero or less is shown in the error colour.
                Text(
                    "Stok: ${formatThousandSeparator(unit.stok)}",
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
                // The unit price falls back to the item price, so with a null harga and a
                // barangHarga of 5000 the row shows 5000.
                val hargaDisplay = unit.harga ?: barangHarga
                Text(
                    "Harga: ${formatCurrency(hargaDisplay)}/unit",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Total appears only when both price and stock are positive; for example, a price
                // of 2500 and stock of 4 show a total of 10000.
                if (hargaDisplay > 0 && unit.stok > 0) {
                    Text(
                        "Total: ${formatCurrency(hargaDisplay * unit.stok)}",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            }

            // KP (kode produksi)
            if (!unit.kodeProduksi.isNullOrBlank()) {
                // The production code line is omitted when the code is null or blank.
                Text(
                    "KP: ${unit.kodeProduksi}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.outline,
                )
            }
        }

        // Mode single: teks pilih
        if (!multiSelect) {
            // The label is shown only in single-select mode, where a click selects immediately.
            Text(
                "PILIH",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
