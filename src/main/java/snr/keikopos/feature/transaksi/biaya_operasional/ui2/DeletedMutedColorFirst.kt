/*
 * Returns textMuted from the palette for an item whose isDeleted flag is set, and null otherwise;
 * being @Composable, it is callable only during composition.
 */
package snr.keikopos.feature.transaksi.biaya_operasional.ui2

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.ui2.theme.ErpColorPalette

internal class DeletedMutedColorFirst(private val colors: ErpColorPalette) {
    @Composable
    operator fun invoke(item: BiayaOperasionalModel): Color? = if (item.isDeleted) colors.textMuted else null
}
