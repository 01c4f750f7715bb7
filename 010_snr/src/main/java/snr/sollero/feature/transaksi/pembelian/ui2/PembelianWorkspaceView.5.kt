package snr.sollero.feature.transaksi.pembelian.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.sollero.feature.transaksi.pembelian.controller.PembelianUiController
import snr.sollero.global.formatCurrency
import snr.sollero.ui2.theme.ErpColorPalette
import snr.sollero.ui2.theme.WinUiGlassPalette

// Total section of the purchase workspace: the total amount,
// the payment method and the paid or credit status.
@Composable
private fun TotalPembelianSection(colors: ErpColorPalette, controller: PembelianUiController, isGlass: Boolean, glass: WinUiGlassPalette) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(14.dp),
        verticalArrangement = Arrangement.Top
    ) {
        Text("TOTAL PEMBELIAN", color = colors.textMuted, style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold))
        Spacer(Modifier.height(4.dp))
        // In glass mode the accent colour comes from the glass palette instead.
        Text(formatCurrency(controller.totalBayar), color = if (isGlass) glass.accentPrimary else colors.accentPrimary, style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.ExtraBold))
        
        Spacer(Modifier.height(4.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("Metode: ${controller.metodeBayar}", color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
            
            // A zero total is never shown as LUNAS, so an empty purchase reads TEMPO even though
            // nothing remains to pay.
            val isLunas = controller.sisa <= 0.0 && controller.totalBayar > 0.0
            Text(
                if (isLunas) "LUNAS" else "TEMPO",
                color = if (isLunas) colors.semanticSuccess else colors.semanticWarning,
                style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold)
            )
        }
    }
}

// Parses the final discount input: "." is a thousands separator and "," the decimal separator.
// Input that cannot be parsed counts as 0.
private fun onDiscAkhirInput(controller: PembelianUiController, it: String) {
    // Dots must be removed before the comma becomes a dot. Otherwise the decimal point would be
    // stripped too, so "1,5" would turn into 15. For example, "1.250,5" becomes "1250.5".
    val clean = it.replace(".", "").replace(",", ".")
    // An empty field also parses as nothing, so clearing the input sets the discount to 0.
    controller.onDiscAkhirChange(clean.toDoubleOrNull() ?: 0.0)
}
