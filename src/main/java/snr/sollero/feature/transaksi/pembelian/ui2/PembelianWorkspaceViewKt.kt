/*
 * Builds the purchase-invoice workspace: a column of three rounded, bordered panels holding the
 * section composables, plus a footer row of cancel and save buttons. Both composables read state
 * from one PembelianUiController and send clicks to it, so what they show follows that controller
 * on each recomposition. Every colour comes from the glass palette when isGlass is true and from
 * the ERP palette otherwise. The footer is a RowScope extension, so it can only be called inside a
 * Row.
 */
package snr.sollero.feature.transaksi.pembelian.ui2

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.transaksi.pembelian.controller.PembelianUiController
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.theme.ErpColorPalette
import snr.keikopos.ui2.theme.WinUiGlassPalette

// Three stacked bordered panels; the first uses the elevated/panel background, the others the card background.
@Composable
internal fun PembelianWorkspacePanels(
                                        isGlass: Boolean,
                                        glass: WinUiGlassPalette,
                                        colors: ErpColorPalette,
                                        controller: PembelianUiController
) {
    // Panels fill the available width and sit 10dp apart.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.fillMaxWidth()) {
        // TotalPembelianSection takes (colors, controller, isGlass, glass), while the next panel
        // takes (controller, isGlass, glass, colors). Keep each order when editing, since the same
        // values are passed in different positions.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = if (isGlass) glass.glassPanelBg else colors.bgElevated,
            border = BorderStroke(1.dp, if (isGlass) glass.glassBorderSubtle else colors.borderSubtle)
        ) { TotalPembelianSection(colors, controller, isGlass, glass) }

        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = if (isGlass) glass.glassCardBg else colors.bgSurface,
            border = BorderStroke(1.dp, if (isGlass) glass.glassBorderSubtle else colors.borderSubtle)
        ) { PembelianTotalsContent(controller, isGlass, glass, colors) }

        // The payment section receives only the controller, so this function passes it no theme
        // values.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = if (isGlass) glass.glassCardBg else colors.bgSurface,
            border = BorderStroke(1.dp, if (isGlass) glass.glassBorderSubtle else colors.borderSubtle)
        ) { PembelianPaymentSection(controller) }
    }
}

// Footer actions: cancel and save the purchase invoice.
@Composable
internal fun RowScope.PembelianFooterActions(controller: PembelianUiController) {
    Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The weights 0.35 and 0.65 give the two buttons a 35/65 split of the width left
                // after the 8dp gap.
                ErpButton(
                    label = "Batal",
                    onClick = { controller.onBatal() },
                    modifier = Modifier.weight(0.35f),
                    variant = ErpButtonVariant.GHOST
                )
                // The button is disabled while saving or when the cart is empty. For example, 3
                // items with isSaving false leaves it enabled, and 0 items disables it. The label
                // switches to "Menyimpan..." while isSaving is true.
                ErpButton(
                    label = if (controller.isSaving) "Menyimpan..." else "Simpan Faktur",
                    onClick = { controller.onSimpan() },
                    modifier = Modifier.weight(0.65f),
                    variant = ErpButtonVariant.PRIMARY,
                    hotkey = "F10",
                    enabled = !controller.isSaving && controller.cartItems.isNotEmpty()
                )
            }
}
