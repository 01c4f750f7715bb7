/*
 * Zero-argument callback that puts its captured entity into the shared history-item Compose state,
 * so repeated runs rewrite the same value.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ExpedisiEntity

internal class HistoryAction(
    private val item: ExpedisiEntity,
    @JvmField
    val showHistoryItemDelegate: MutableState<ExpedisiEntity?>
) : Function0<Unit> {
    override fun invoke() {
        showHistoryItemDelegate.value = item
    }
}
