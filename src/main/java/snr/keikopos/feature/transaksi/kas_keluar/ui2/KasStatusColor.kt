/*
 * Status color for a row, taken from the injected palette: semanticDanger when the model is
 * deleted, semanticSuccess otherwise.
 */
package snr.keikopos.feature.transaksi.kas_keluar.ui2

import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import kotlin.jvm.functions.Function3
import snr.keikopos.ui2.theme.ErpColorPalette

internal class KasStatusColor(
    private val colors: ErpColorPalette,
) : Function3<KasTrxUiModel, Composer, Int, Color> {

    /**
     * Only isDeleted is read. Composer and changed never alter the result.
     */
    override fun invoke(model: KasTrxUiModel, composer: Composer, changed: Int): Color {
        return if (model.isDeleted) colors.semanticDanger else colors.semanticSuccess
    }
}
