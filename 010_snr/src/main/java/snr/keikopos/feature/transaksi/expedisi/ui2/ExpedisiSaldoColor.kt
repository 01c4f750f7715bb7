package snr.keikopos.feature.transaksi.expedisi.ui2

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.ui2.theme.ErpColorPalette

internal class ExpedisiSaldoColor(
    private val saldoPerExpedisi: Map<String, Double>,
    private val colors: ErpColorPalette,
) : Function3<ExpedisiEntity, Composer, Int, Color> {
    override fun invoke(it: ExpedisiEntity, composer: Composer, changed: Int): Color {
        // This group opens here and closes just before return, so both calls must stay paired.
        composer.startReplaceGroup(365989693)
        if (isTraceInProgress()) {
            traceEventStart(
                365989693, changed, -1,
                "snr.keikopos.feature.transaksi.expedisi.ui2.ExpedisiWorkspaceView.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ExpedisiWorkspaceView.kt:332)"
            )
        }
        // An id missing from the map counts as zero saldo, so it gets textPrimary.
        val saldo = saldoPerExpedisi[it.id] ?: 0.0
        // Unlike the status color, isDeleted is ignored here. A zero saldo uses textPrimary
        // instead of semanticSuccess.
        val result = when {
            saldo < 0.0 -> colors.semanticDanger
            saldo > 0.0 -> colors.accentPrimary
            else -> colors.textPrimary
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        composer.endReplaceGroup()
        return result
    }
}
