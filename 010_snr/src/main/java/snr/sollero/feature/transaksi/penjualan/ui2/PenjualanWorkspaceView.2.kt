package snr.sollero.feature.transaksi.penjualan.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.sollero.feature.transaksi.penjualan.controller.PenjualanUiController
import snr.sollero.feature.transaksi.penjualan.controller.getJumlahBaris
import snr.sollero.global.formatNumber
import snr.sollero.global.formatThousandSeparator
import snr.sollero.ui2.theme.ErpColorPalette
import snr.sollero.ui2.theme.ErpTypography

@Composable
private fun TotalPembayaranBlock(colors: ErpColorPalette, controller: PenjualanUiController) {
    Column(modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        Text(text = "TOTAL PEMBAYARAN", color = colors.textMuted,
            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp))
        Spacer(modifier = Modifier.height(4.dp))
        Text(text = "Rp " + formatThousandSeparator(controller.ringkasan.grandTotal),
            color = colors.accentPrimary,
            style = ErpTypography.monoDisplay)
    }
}

@Composable
private fun RingkasanColumn(controller: PenjualanUiController) {
    Column(modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start) {
        // The row count from getJumlahBaris and the unit total from totalQty are shown side by
        // side, so the two can differ.
        RingkasanRow("Total Item / Qty",
            "${getJumlahBaris(controller.ringkasan)} item / ${formatNumber(controller.ringkasan.totalQty)} unit")
        RingkasanRow("Subtotal Bruto", "Rp " + formatThousandSeparator(controller.ringkasan.subTotalBruto))
        // Discount and tax rows are shown only when they apply
        if (controller.ringkasan.totalDiskonItem > 0.0) {
            RingkasanRow("Diskon Item", "\u2212Rp " + formatThousandSeparator(controller.ringkasan.totalDiskonItem))
        }
        // The tax row follows the same rule: a zero or negative ppn hides it.
        if (controller.ringkasan.ppn > 0.0) {
            RingkasanRow("PPN (Pajak)", "Rp " + formatThousandSeparator(controller.ringkasan.ppn))
        }
    }
}

private fun handleCashInputChange(controller: PenjualanUiController, value: String) {
    controller.onCashInputChange(value)
}

@Composable
private fun NominalText(isUangPas: Boolean, nominal: Double, colors: ErpColorPalette) {
    // When isUangPas is true, nominal is ignored and the label shows instead, in the accent
    // colour, so the exact-cash choice stands out from amounts.
    Text(text = if (isUangPas) "UANG PAS" else "Rp " + formatThousandSeparator(nominal),
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
        color = if (isUangPas) colors.accentPrimary else colors.textPrimary,
        style = ErpTypography.monoSmall.copy(fontWeight = FontWeight.SemiBold))
}
