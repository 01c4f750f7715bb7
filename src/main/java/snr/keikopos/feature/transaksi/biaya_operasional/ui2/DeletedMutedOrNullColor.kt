/*
 * Chooses textMuted when isDeleted is true, and otherwise returns null so callers can apply their
 * default colour instead of an override.
 */
package snr.keikopos.feature.transaksi.biaya_operasional.ui2

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.ui2.theme.ErpColorPalette

internal class DeletedMutedOrNullColor(private val colors: ErpColorPalette) {
    @Composable
    operator fun invoke(item: BiayaOperasionalModel): Color? = if (item.isDeleted) colors.textMuted else null
}
