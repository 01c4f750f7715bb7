/*
 * Zero-argument callback that stores only the captured entity's id, not the entity itself, into
 * the shared delete-confirmation Compose state.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ExpedisiEntity

internal class DeleteAction(
    private val item: ExpedisiEntity,
    @JvmField
    val showDeleteConfirmIdDelegate: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        showDeleteConfirmIdDelegate.value = item.id
    }
}
