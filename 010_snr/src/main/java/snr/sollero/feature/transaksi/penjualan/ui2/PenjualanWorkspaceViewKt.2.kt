package snr.sollero.feature.transaksi.penjualan.ui2

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.sollero.feature.transaksi.penjualan.controller.PenjualanUiController
import snr.sollero.global.formatThousandSeparator
import snr.sollero.ui2.theme.ErpColorPalette
import snr.sollero.ui2.theme.ErpTypography

// The row of quick-pick nominal chips and the change and shortfall rows.
@Composable
private fun FlowRowScope.nominalCepatChips(
    nominalCepatList: List<Double>,
    controller: PenjualanUiController,
    colors: ErpColorPalette,
) {
    // At most six chips are drawn, in list order. A shorter list draws fewer, and an empty list
    // draws none.
    nominalCepatList.take(6).forEach { nominal ->
        val isUangPas = nominal == controller.ringkasan.grandTotal
        // A chip is highlighted as exact cash only when its nominal equals the grand total
        // exactly. Tapping any chip hands that nominal to the controller.
        Surface(
            modifier = Modifier.clickable { controller.onPilihNominalCepat(nominal) },
            shape = RoundedCornerShape(4.dp),
            color = if (isUangPas) colors.accentPrimary.copy(alpha = 0.12f) else colors.bgSurface,
            border = BorderStroke(1.dp, if (isUangPas) colors.accentPrimary else colors.borderSubtle),
        ) {
            nominalChipLabel(isUangPas, nominal, colors)
        }
    }
}

/**
 * Shows the change amount in the success colour. It uses the same padding and spacing as the
 * shortfall row, so either one fills the same slot.
 */
@Composable
private fun kembalianRow(colors: ErpColorPalette, kembalian: Double) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "KEMBALIAN",
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
            color = colors.semanticSuccess,
        )
        Text("Rp ${formatThousandSeparator(kembalian)}",
            style = ErpTypography.monoBodyBold,
            color = colors.semanticSuccess,
        )
    }
}

/**
 * Shows the amount still owed in the danger colour, laid out like the change row.
 */
@Composable
private fun kurangBayarRow(colors: ErpColorPalette, kurangBayar: Double) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "KURANG BAYAR",
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
            color = colors.semanticDanger,
        )
        Text("Rp ${formatThousandSeparator(kurangBayar)}",
            style = ErpTypography.monoBodyBold,
            color = colors.semanticDanger,
        )
    }
}

/**
 * Passes the raw text to the controller without trimming or checking it.
 */
private fun kodeInputChanged(controller: PenjualanUiController, it: String) {
    controller.onKodeInputChange(it)
}
