/*
 * Picks the amount color for a row. Deleted rows get textMuted. Other rows get successSoft when
 * isMasuk is set, or semanticDanger when it is not.
 */
package snr.keikopos.feature.transaksi.kas_keluar.ui2

import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import kotlin.jvm.functions.Function3
import snr.keikopos.theme.successSoft
import snr.keikopos.ui2.theme.ErpColorPalette

internal class KasNominalColor(
    private val colors: ErpColorPalette,
    private val isMasuk: Boolean,
) : Function3<KasTrxUiModel, Composer, Int, Color> {

    override fun invoke(model: KasTrxUiModel, composer: Composer, changed: Int): Color {
        // Deletion is checked first, so isDeleted=true with isMasuk=true still gives textMuted.
        return when {
            model.isDeleted -> colors.textMuted
            isMasuk -> successSoft
            else -> colors.semanticDanger
        }
    }
}
