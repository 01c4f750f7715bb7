/*
 * Colors a HutangModel row's value: muted theme text when the row is deleted, otherwise no color.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang.ui2

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import snr.keikopos.models.HutangModel
import snr.keikopos.ui2.theme.ErpColorPalette

internal class HutangTanggalColor(private val colors: ErpColorPalette) {
    /**
     * Returns null for any row whose isDeleted is false.
     */
    @Composable
    operator fun invoke(it: HutangModel): Color? =
        if (it.isDeleted) colors.textMuted else null
}
