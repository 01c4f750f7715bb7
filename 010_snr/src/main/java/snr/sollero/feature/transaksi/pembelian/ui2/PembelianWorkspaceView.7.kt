package snr.sollero.feature.transaksi.pembelian.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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
import snr.sollero.ui2.components.ErpPillTone
import snr.sollero.ui2.components.ErpStatusPill
import snr.sollero.ui2.theme.ErpColorPalette

// Part of the pembelian workspace screen: helpers for the method label,
// the cash and non-cash input parsers, and the payment summary row.
@Composable
private fun rememberMetodeLabel(
    isSelected: Boolean,
    colors: ErpColorPalette,
    metode: String
) {
    Text(
        text = metode,
        style = MaterialTheme.typography.labelSmall.copy(
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
        ),
        color = if (isSelected) colors.accentPrimary else colors.textSecondary,
        textAlign = androidx.compose.ui.text.style.TextAlign.Center,
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * Reads an Indonesian-formatted amount: every dot is dropped and the comma becomes the decimal
 * point, so "1.250.000,50" becomes 1250000.5. Empty or unparseable text sends 0.0 instead of
 * keeping the previous value.
 */
private fun rememberOnTunaiInput(
    controller: PembelianUiController,
): (String) -> Unit =
    { text ->
        val clean = text.replace(".", "").replace(",", ".")
        val d = clean.toDoubleOrNull()
        controller.onTunaiChange(d ?: 0.0)
    }

/**
 * Same parsing as the cash input, feeding the non-cash amount; the two must stay in step.
 */
private fun rememberOnNonTunaiInput(
    controller: PembelianUiController,
): (String) -> Unit =
    { text ->
        val clean = text.replace(".", "").replace(",", ".")
        val d = clean.toDoubleOrNull()
        controller.onNonTunaiChange(d ?: 0.0)
    }

/**
 * A remaining balance of zero or below, including overpayment, counts as paid in full and shows
 * "LUNAS".
 */
@Composable
private fun rememberPaymentSummary(
    controller: PembelianUiController,
    colors: ErpColorPalette,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            Text(
                if (controller.sisa <= 0.0) "Status Pembayaran" else "Sisa Tagihan (Hutang)",
                style = MaterialTheme.typography.labelSmall,
                color = colors.textMuted
            )
            Text(
                text = if (controller.sisa <= 0.0) "LUNAS" else formatCurrency(controller.sisa),
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                color = if (controller.sisa <= 0.0) colors.semanticSuccess else colors.semanticWarning
            )
        }
        // The due-days pill appears only while a debt remains, matching the warning colour above.
        if (controller.sisa > 0.0) {
            ErpStatusPill(
                text = "${controller.jatuhTempoDays} Hari",
                tone = ErpPillTone.WARNING
            )
        }
    }
}
