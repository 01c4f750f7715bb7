/*
 * Colors a HutangModel row's value: muted theme text when the row is deleted, otherwise the
 * palette's success color, so the result is never null.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang.ui2

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import snr.keikopos.models.HutangModel
import snr.keikopos.ui2.theme.ErpColorPalette

internal class HutangBayarColor(private val colors: ErpColorPalette) {
    @Composable
    operator fun invoke(it: HutangModel): Color =
        if (it.isDeleted) colors.textMuted else colors.semanticSuccess
}
