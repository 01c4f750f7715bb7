/*
 * Maps an UangMukaSupplierEntity to a status color from the palette, falling back to warning.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier.ui2

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import snr.keikopos.db.entities.UangMukaSupplierEntity
import snr.keikopos.ui2.theme.ErpColorPalette

internal class UangMukaSupplierStatusColor(
    private val colors: ErpColorPalette,
) {
    @Composable
    operator fun invoke(it: UangMukaSupplierEntity): Color {
        return when {
            // Checked first, so a deleted entry shows danger even when lunas is true.
            it.isDeleted == 1 -> colors.semanticDanger
            // Either flag suffices: lunas false with sisa 0 still gives success.
            it.lunas || it.sisa <= 0 -> colors.semanticSuccess
            else -> colors.semanticWarning
        }
    }

}
