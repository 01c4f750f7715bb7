package snr.keikopos.feature.transaksi.expedisi.ui2

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.ui2.theme.ErpColorPalette

internal class ExpedisiStatusColor(
    private val saldoPerExpedisi: Map<String, Double>,
    private val colors: ErpColorPalette,
) : Function3<ExpedisiEntity, Composer, Int, Color> {
    override fun invoke(it: ExpedisiEntity, composer: Composer, changed: Int): Color {
        // This replace group must stay paired with the endReplaceGroup just before return.
        composer.startReplaceGroup(-79744222)
        if (isTraceInProgress()) {
            traceEventStart(
                -79744222, changed, -1,
                "snr.keikopos.feature.transaksi.expedisi.ui2.ExpedisiWorkspaceView.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ExpedisiWorkspaceView.kt:287)"
            )
        }
        // An expedisi with no entry in the map counts as saldo 0.0.
        val saldo = saldoPerExpedisi[it.id] ?: 0.0
        // A deleted expedisi always gets the danger color, whatever its saldo. Otherwise a
        // negative saldo is danger, a positive one is accent, and zero is success.
        val result = if (it.isDeleted == 1 || saldo < 0.0) {
            colors.semanticDanger
        } else if (saldo > 0.0) {
            colors.accentPrimary
        } else {
            colors.semanticSuccess
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        composer.endReplaceGroup()
        return result
    }
}
