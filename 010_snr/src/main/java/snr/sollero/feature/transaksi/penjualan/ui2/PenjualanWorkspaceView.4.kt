package snr.sollero.feature.transaksi.penjualan.ui2

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.sollero.feature.transaksi.penjualan.controller.PenjualanUiController
import snr.sollero.feature.transaksi.penjualan.controller.prosesSimpanDanCetak
import snr.sollero.global.formatThousandSeparator
import snr.sollero.ui2.theme.ErpColorPalette
import snr.sollero.ui2.theme.ErpTypography

// Total-bill display, cash input callback, quick-nominal chips
// and the callback that closes the payment modal and saves the sale.
@Composable
private fun totalTagihanSection(
    colors: ErpColorPalette,
    controller: PenjualanUiController
) {
    Column(modifier = Modifier.padding(14.dp)) {
        Text("TOTAL TAGIHAN", style = MaterialTheme.typography.labelSmall, color = colors.textMuted)
        // The grand total is shown with thousand separators and an "Rp " prefix.
        Text(
 "Rp ${formatThousandSeparator(controller.ringkasan.grandTotal)}",
            color = colors.accentPrimary,
            style = ErpTypography.monoDisplay
        )
    }
}

private fun cashInputChanged(
    controller: PenjualanUiController,
    it: String
) {
    // The text is passed on exactly as typed, with no trimming or parsing here.
    controller.onCashInputChange(it)
}

@Composable
private fun FlowRowScope.quickNominalChips(
    quickNominals: List<Double>,
    controller: PenjualanUiController,
    colors: ErpColorPalette
) {
    // At most five quick-pick amounts; the one equal to the grand total is highlighted as exact cash
    quickNominals.take(5).forEach { nom ->
        val isPas = nom == controller.ringkasan.grandTotal
        // Tapping a chip hands its nominal to onPilihNominalCepat; amounts after the first five
        // are never shown.
        Surface(
            modifier = Modifier.clickable { controller.onPilihNominalCepat(nom) },
            shape = RoundedCornerShape(4.dp),
            color = if (isPas) colors.accentPrimary.copy(alpha = 0.12f) else colors.bgSurface,
            border = BorderStroke(1.dp, if (isPas) colors.accentPrimary else colors.borderSubtle)
        ) {
            // Matching uses exact Double equality, so a chip that differs from grandTotal by any
            // fraction shows its formatted amount instead of "UANG PAS".
            Text(
                text = if (isPas) "UANG PAS" else "Rp ${formatThousandSeparator(nom)}",
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                color = if (isPas) colors.accentPrimary else colors.textPrimary,
                style = ErpTypography.monoSmall.copy(
                    fontWeight = FontWeight.SemiBold
                )
            )
        }
    }
}

private fun closePaymentModal(
    controller: PenjualanUiController,
    showMobilePaymentModal: MutableState<Boolean>
) {
    // The flag is cleared before saving, so the modal is already closed if prosesSimpanDanCetak
    // throws or reports a failure.
    showMobilePaymentModal.value = false
    controller.prosesSimpanDanCetak()
}
