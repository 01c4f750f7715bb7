package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateSet
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.global.CommonSurfaceCard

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
        val unit = items[index]

        // Focus is tracked by position, so it stays on the index, not the unit, if items change.
        val isFocusedInList = selectedIndexDelegate.value == index
        val isCheckedByUser = multiSelect && selectedIds.contains(unit.id)
        val isSelected = if (multiSelect) isCheckedByUser else isFocusedInList

        // A checked tint wins over focus, and a focused but unchecked row in multi-select gets a
        // fainter tint.
        val bgColor = when {
            isCheckedByUser -> MaterialTheme.colorScheme.primary.copy(alpha = 0.25f)
            multiSelect && isFocusedInList && !isCheckedByUser -> MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
            !multiSelect && isFocusedInList -> MaterialTheme.colorScheme.primary.copy(alpha = 0.3f)
            else -> Color.Transparent
        }

        // The tints are translucent, so they are blended onto surfaceVariant to give an opaque
        // card color.
        CommonSurfaceCard(
            modifier = Modifier.fillMaxWidth(),
            backgroundColor = if (bgColor != Color.Transparent) bgColor.compositeOver(MaterialTheme.colorScheme.surfaceVariant) else MaterialTheme.colorScheme.surfaceVariant,
            onClick = {
                selectedIndexDelegate.value = index
                isListFocusedDelegate.value = true
                if (multiSelect) {
                    // This reads membership at click time, so the toggle matches the set as it is
                    // then.
                    if (selectedIds.contains(unit.id)) selectedIds.remove(unit.id)
                    else selectedIds.add(unit.id)
                } else {
                    // Only single-select reports the unit; in multi-select a click just toggles
                    // membership.
                    onSelect(unit)
                }
            }
        ) {
            UnitListItemBody(
                unit = unit,
                hargaDasar = barangHarga,
                multiSelect = multiSelect,
                isFocusedInList = isFocusedInList,
                selectedIds = selectedIds
            )
        }
    }
}
