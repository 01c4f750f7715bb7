/*
 * Picks the transaction-number text color from the row's deletion flag: semanticDanger for deleted
 * rows, textPrimary otherwise.
 */
package snr.keikopos.feature.transaksi.kas_keluar.ui2

import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import kotlin.jvm.functions.Function3
import snr.keikopos.ui2.theme.ErpColorPalette

internal class KasNoTrxColor(
    private val colors: ErpColorPalette,
) : Function3<KasTrxUiModel, Composer, Int, Color> {

    /**
     * Composer and changed are not read, so the color depends on isDeleted alone.
     */
    override fun invoke(model: KasTrxUiModel, composer: Composer, changed: Int): Color {
        return if (model.isDeleted) colors.semanticDanger else colors.textPrimary
    }
}
