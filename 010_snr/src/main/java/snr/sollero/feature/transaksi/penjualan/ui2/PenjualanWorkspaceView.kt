package snr.sollero.feature.transaksi.penjualan.ui2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import snr.sollero.feature.transaksi.penjualan.controller.prosesSimpanDanCetak
import snr.sollero.feature.transaksi.penjualan.controller.tutupLayar
import snr.sollero.feature.transaksi.penjualan.controller.PenjualanUiController
import snr.sollero.ui2.theme.ErpTypography
import snr.sollero.ui2.theme.rememberErpColors

@Composable
fun PenjualanWorkspaceView(
    controller: PenjualanUiController,
    modifier: Modifier = Modifier,
    onOpenFindBarangModal: () -> Unit = {},
    onOpenCustomerModal: () -> Unit = {},
    onOpenHoldListModal: () -> Unit = {},
    onOpenScanner: () -> Unit = {}
) {
    val colors = rememberErpColors()
    val focusScan = remember { FocusRequester() }
    val showMobilePaymentModal = remember { mutableStateOf(false) }

    // The preview handler on the outer box sees keys before the focused child does, so these
    // shortcuts work even while a text field has focus.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(colors.bgCanvas)
            // F10 saves and prints, Escape closes the screen
            .onPreviewKeyEvent { keyEvent ->
                if (keyEvent.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Key-up events were filtered out above, so one press saves only once. Returning
                // true consumes the key so no child also reacts to it. Any other key returns false
                // and passes through.
                when (keyEvent.key) {
                    Key.F10 -> {
                        prosesSimpanDanCetak(controller)
                        true
                    }
                    Key.Escape -> {
                        tutupLayar(controller)
                        true
                    }
                    else -> false
                }
            }
    ) {

    }



}

@Composable
private fun RingkasanRow(label: String, value: String) {
    val colors = rememberErpColors()
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, style = MaterialTheme.typography.bodySmall, color = colors.textSecondary)
        Text(value, style = ErpTypography.monoSmall.copy(fontWeight = FontWeight.Medium), color = colors.textPrimary)
    }
}
