/*
 * Checkbox callback that adds the unit's id to the shared selection set when checked and removes
 * it when unchecked.
 */
package snr.keikopos.feature.shared

import androidx.compose.runtime.snapshots.SnapshotStateSet
import snr.keikopos.db.entities.BarangUnitEntity

class UnitCheckChangeListener(
    private val selectedIds: SnapshotStateSet<String>,
    private val unit: BarangUnitEntity
) : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        if (isChecked) selectedIds.add(unit.id)
        else selectedIds.remove(unit.id)
    }
}
