package snr.sollero.feature.transaksi.penjualan.ui2

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.sollero.feature.transaksi.penjualan.controller.PenjualanUiController
import snr.sollero.feature.transaksi.penjualan.controller.daftarNominalCepatTunai
import snr.sollero.feature.transaksi.penjualan.controller.jumlahBayarTunai
import snr.sollero.global.formatThousandSeparator
import snr.sollero.ui2.components.ErpButton
import snr.sollero.ui2.components.ErpButtonVariant
import snr.sollero.ui2.components.ErpMoneyField
import snr.sollero.ui2.theme.ErpColorPalette
import snr.sollero.ui2.theme.ErpTypography

// Payment modal: lays out the cash payment panel, the change amount and the confirm button.
@Composable
private fun PaymentModal(
        colors: ErpColorPalette,
        controller: PenjualanUiController,
        showMobilePaymentModal: MutableState<Boolean>,
) {
    Box(
            modifier =
                    Modifier.fillMaxSize().background(colors.bgCanvas).padding(16.dp)
    ) {
        // The whole panel scrolls so the cash field and the confirm button stay reachable on short
        // screens.
        Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                        "Pembayaran Kasir",
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                        color = colors.textPrimary
                )
                // Setting the flag to false is the only way this view dismisses itself; the caller
                // owns the flag.
                Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Tutup",
                        modifier = Modifier.size(24.dp).clickable { showMobilePaymentModal.value = false },
                        tint = colors.textPrimary
                )
            }
            Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    color = colors.bgSurface,
                    border = BorderStroke(1.dp, colors.accentPrimary.copy(alpha = 0.5f))
            ) { PaymentCashContent(colors, controller) }
            // The field shows the controller's cash amount, and edits go through
            // onJumlahBayarTunaiChange instead of being written here, so the controller keeps the
            // single copy of the value.
            ErpMoneyField(
                    value = controller.jumlahBayarTunai,
                    onValueChange = { onJumlahBayarTunaiChange(controller, it) },
                    label = "Uang Diterima (Rp)",
                    hint = "0",
                    modifier = Modifier.fillMaxWidth()
            )
            // Keyed on the grand total, so the quick amounts are rebuilt only when the total
            // changes and not on every keystroke in the cash field.
            val quickNominals = remember(controller.ringkasan.grandTotal) {
                daftarNominalCepatTunai(controller.ringkasan.grandTotal)
            }
            FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
            ) { QuickNominalButtons(quickNominals, controller, colors, this@FlowRow) }
            // Change shows only when it is above zero; an exact or short payment hides the line
            // entirely.
            if (controller.ringkasan.kembalian > 0.0) {
                Text(
                        "Kembalian: Rp ${formatThousandSeparator(controller.ringkasan.kembalian)}",
                        style = ErpTypography.monoBodyBold,
                        color = colors.semanticSuccess
                )
            }
            Spacer(Modifier.weight(1f))
            // The modal state is handed to the confirm handler, so whether the modal closes after
            // payment is decided there.
            ErpButton(
                    text = "KONFIRMASI BAYAR & CETAK",
                    onClick = { onKonfirmasiBayar(controller, showMobilePaymentModal) },
                    modifier = Modifier.fillMaxWidth().height(46.dp),
                    variant = ErpButtonVariant.PRIMARY
            )
        }
    }
}
