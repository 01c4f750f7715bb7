/*
 * Gives a customer's column the palette's accent colour when its saldo is positive, otherwise no
 * colour.
 */
package snr.keikopos.feature.master.ui2

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import snr.keikopos.models.CustomerModel
import snr.keikopos.ui2.theme.ErpColorPalette

internal class CustomerColumnColor(
    private val colors: ErpColorPalette
) {
    @Composable
    operator fun invoke(it: CustomerModel): Color? {
        // A null saldo counts as 0.0, so it gets no colour.
        return if ((it.saldo ?: 0.0) > 0.0) colors.accentPrimary else null
    }
}
