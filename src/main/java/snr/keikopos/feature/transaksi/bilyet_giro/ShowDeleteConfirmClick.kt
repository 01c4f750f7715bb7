/*
 * Click handler that stores the entity's id in shared state to mark it as the one awaiting delete
 * confirmation.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BilyetGiroEntity

internal class ShowDeleteConfirmClick(
    private val item: BilyetGiroEntity,
    private val showDeleteConfirmIdState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmIdState.value = item.id
    }
}
