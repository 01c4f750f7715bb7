/*
 * Picks a status color for an expedition from its deletion flag and its balance, looked up by id.
 */
package snr.keikopos.feature.transaksi.expedisi.ui2

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.ui2.theme.ErpColorPalette

internal class ExpedisiStatusColor(
    private val saldoPerExpedisi: Map<String, Double>,
    private val colors: ErpColorPalette,
) {
    @Composable
    operator fun invoke(it: ExpedisiEntity): Color {
        val saldo = saldoPerExpedisi[it.id] ?: 0.0
        // Deletion wins, so a deleted expedition shows danger even with a positive balance. A
        // missing or zero balance shows success.
        return if (it.isDeleted == 1 || saldo < 0.0) {
            colors.semanticDanger
        } else if (saldo > 0.0) {
            colors.accentPrimary
        } else {
            colors.semanticSuccess
        }
    }
}
