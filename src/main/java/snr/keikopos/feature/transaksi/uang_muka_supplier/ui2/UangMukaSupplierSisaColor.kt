/*
 * Chooses a palette color for an UangMukaSupplierEntity from its sisa alone: positive gives
 * warning, otherwise success.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier.ui2

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import snr.keikopos.db.entities.UangMukaSupplierEntity
import snr.keikopos.ui2.theme.ErpColorPalette

internal class UangMukaSupplierSisaColor(
    private val colors: ErpColorPalette,
) {
    @Composable
    operator fun invoke(it: UangMukaSupplierEntity): Color {
        // The test is strictly greater than zero, so a sisa of exactly 0 shows success.
        return if (it.sisa > 0) colors.semanticWarning else colors.semanticSuccess
    }

}
