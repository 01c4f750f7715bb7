/*
 * Maps a deleted item to textMuted and any non-deleted item to null; the palette passed at
 * construction decides the actual colour value.
 */
package snr.keikopos.feature.transaksi.biaya_operasional.ui2

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.ui2.theme.ErpColorPalette

internal class DeletedMutedColorThird(private val colors: ErpColorPalette) {
    @Composable
    operator fun invoke(item: BiayaOperasionalModel): Color? = if (item.isDeleted) colors.textMuted else null
}
