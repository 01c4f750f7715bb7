/*
 * Zero-argument callback that, each time it runs, writes its captured entity into a shared Compose
 * state holder, recomposing any readers.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ExpedisiEntity

internal class BayarAction(
    private val item: ExpedisiEntity,
    @JvmField
    val showBayarDialogDelegate: MutableState<ExpedisiEntity?>
) : Function0<Unit> {
    override fun invoke() {
        showBayarDialogDelegate.value = item
    }
}
