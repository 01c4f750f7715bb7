/*
 * Gives a deleted item the palette's semanticDanger colour and any other item null, so the caller
 * falls back to its own colour.
 */
package snr.keikopos.feature.transaksi.biaya_operasional.ui2

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.ui2.theme.ErpColorPalette

internal class DeletedDangerColor(private val colors: ErpColorPalette) {
    @Composable
    operator fun invoke(item: BiayaOperasionalModel): Color? = if (item.isDeleted) colors.semanticDanger else null
}
