/*
 * Picks a color for an expedition's balance, looked up by its id in a prebuilt map, from the
 * shared theme palette.
 */
package snr.keikopos.feature.transaksi.expedisi.ui2

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.ui2.theme.ErpColorPalette

internal class ExpedisiSaldoColor(
    private val saldoPerExpedisi: Map<String, Double>,
    private val colors: ErpColorPalette,
) {
    @Composable
    operator fun invoke(it: ExpedisiEntity): Color {
        // An id missing from the map counts as zero, so it gets the primary text color.
        val saldo = saldoPerExpedisi[it.id] ?: 0.0
        return when {
            saldo < 0.0 -> colors.semanticDanger
            saldo > 0.0 -> colors.accentPrimary
            else -> colors.textPrimary
        }
    }
}
