package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BarangUnitEntity

// Marks the given unit as the one awaiting delete confirmation.
internal class ShowDeleteConfirmAction(
    private val unit: BarangUnitEntity,
    private val showDeleteConfirmId: MutableState<String?>,
) : () -> Unit {
    /**
     * Stores only the id, and a later click replaces any id still pending.
     */
    override fun invoke() {
        showDeleteConfirmId.value = unit.id
    }
}
