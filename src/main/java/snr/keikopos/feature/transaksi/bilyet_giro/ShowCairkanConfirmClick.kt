/*
 * Click handler that stores the entity's id in shared state to mark it as the one awaiting Cairkan
 * confirmation.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BilyetGiroEntity

internal class ShowCairkanConfirmClick(
    private val item: BilyetGiroEntity,
    private val showCairkanConfirmIdState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        showCairkanConfirmIdState.value = item.id
    }
}
