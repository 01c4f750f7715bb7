package snr.sollero.feature.transaksi.pembelian.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.sollero.feature.transaksi.pembelian.controller.PembelianUiController
import snr.sollero.global.formatCurrency
import snr.sollero.global.formatThousandSeparator
import snr.sollero.ui2.components.WinUiTextBox
import snr.sollero.ui2.theme.ErpColorPalette
import snr.sollero.ui2.theme.WinUiGlassPalette

// Totals section of the purchase workspace: subtotal, item discount, final discount field,
// tax lines and shipping cost.
@Composable
private fun PembelianTotalsContent(
    controller: PembelianUiController,
    isGlass: Boolean,
    glass: WinUiGlassPalette,
    colors: ErpColorPalette
) {
    Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text("Subtotal Bruto", color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
            Text(formatCurrency(controller.subtotalAll), style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold))
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text("Potongan Diskon Item", color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
            // The minus sign is added as text, so discountAll is formatted as given and reads as a
            // deduction.
            Text("- ${formatCurrency(controller.discountAll)}", color = colors.semanticDanger, style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold))
        }

        // Exactly 0.0 shows an empty field so the "0" placeholder appears instead of a typed zero;
        // any other value is shown with thousand separators. Every edit goes through
        // onDiscAkhirChanged rather than writing the value here.
        WinUiTextBox(value = if (controller.discAkhir == 0.0) "" else formatThousandSeparator(controller.discAkhir), onValueChange = { value: String -> onDiscAkhirChanged(controller, value) }, label = "Potongan Akhir Nota (Rp)", placeholder = "0", singleLine = true)

        // DPP and PPN Masukan rows appear only when controller.isPkp() is true; otherwise the tax
        // block and its divider are left out entirely.
        if (controller.isPkp()) {
            // The divider follows the glass palette when isGlass is set, matching the surrounding
            // theme.
            HorizontalDivider(color = if (isGlass) glass.glassBorderSubtle else colors.borderSubtle)
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text("DPP (Dasar Pengenaan Pajak)", color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
                Text(formatCurrency(controller.dpp), style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold))
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                // The label includes tipePpn so the row names which PPN type is applied.
                Text("PPN Masukan (${controller.tipePpn})", color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
                Text(formatCurrency(controller.ppnAmount), style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold))
            }
        }

        // The shipping/acquisition row appears only for a positive amount, so zero or negative
        // values hide it.
        if (controller.biayaPerolehan > 0) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text("Biaya Ongkir / Perolehan", color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
                Text(formatCurrency(controller.biayaPerolehan), style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold))
            }
        }
    }
}
