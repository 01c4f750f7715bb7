package snr.sollero.feature.transaksi.pembelian.ui2

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.sollero.feature.transaksi.pembelian.controller.PembelianUiController
import snr.sollero.global.formatThousandSeparator
import snr.sollero.ui2.components.WinUiTextBox
import snr.sollero.ui2.theme.ErpColorPalette
import snr.sollero.ui2.theme.WinUiGlassPalette

// Payment section of the purchase workspace: the method choices, the amount fields,
// the bank and giro fields, and the remaining-balance summary.
@Composable
fun PembelianWorkspaceView(
    controller: PembelianUiController
) {
    val colors = ErpColors
    // Glass mode swaps only the option tints and borders to the glass palette. Labels and the
    // summary box use ErpColors in both modes.
    val isGlass = snr.sollero.ui2.theme.LocalStyleMode.current == snr.sollero.ui2.theme.UI2StyleMode.WINUI_GLASS
    val glass = LocalWinUiGlassPalette.current

    // Metode bayar & detail pembayaran
    Column(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Metode Pembayaran",
            color = colors.textMuted,
            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
        )

        // Payment method choices in one row
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // These four codes are the only choices offered. The match ignores case, so a
            // lowercase metodeBayar still highlights its option, and a value outside this list
            // highlights none.
            listOf("TUNAI", "KREDIT", "TRANSFER", "BG").forEach { metode ->
                val isSelected = controller.metodeBayar.equals(metode, ignoreCase = true)

                // Clip comes before clickable so the press ripple stays inside the rounded
                // corners. Padding comes after, so the padded area is clickable too.
                Surface(
                    modifier = Modifier.weight(1f).clip(RoundedCornerShape(6.dp))
                        .clickable { controller.onMetodeBayarChange(metode) }
                        .padding(vertical = 6.dp),
                    shape = RoundedCornerShape(6.dp),
                    color = if (isSelected) {
                        if (isGlass) glass.selectedTint else colors.accentPrimary.copy(alpha = 0.15f)
                    } else {
                        if (isGlass) glass.glassControlBg else colors.bgElevated
                    },
                    border = BorderStroke(
                        1.dp,
                        if (isSelected) {
                            if (isGlass) glass.accentPrimary else colors.accentPrimary
                        } else {
                            if (isGlass) glass.glassBorderSubtle else colors.borderSubtle
                        }
                    )
                ) {
                    // The selection flag is passed along so the option can style its label to
                    // match the surface.
                    paymentMethodOption(isSelected, colors, metode)
                }
            }
        }

        // Input Bayar Tunai
        WinUiTextBox(
            value = if (controller.tunai == 0.0) "" else formatThousandSeparator(controller.tunai),
            onValueChange = { onTunaiChanged(controller, it) },
            label = "Bayar Tunai (Rp)",
            placeholder = "0",
            isAmount = true
        )

        // Input Bayar Non-Tunai
        WinUiTextBox(
            value = if (controller.nonTunai == 0.0) "" else formatThousandSeparator(controller.nonTunai),
            onValueChange = { onNonTunaiChanged(controller, it) },
            label = "Bayar Non-Tunai / Bank (Rp)",
            placeholder = "0",
            isAmount = true
        )

        // Bank and giro fields for the chosen method
        if (controller.metodeBayar.equals("TRANSFER", ignoreCase = true)) {
            // A null selectedBank shows as an empty field, so the placeholder text appears.
            WinUiTextBox(
                value = controller.selectedBank ?: "",
                onValueChange = { controller.onSelectedBankChange(it) },
                label = "Pilihan Bank",
                placeholder = "Ketik nama bank / transfer..."
            )
        }

        // Only the BG method shows the giro number and its two dates. Under TRANSFER, only the
        // bank field appears.
        if (controller.metodeBayar.equals("BG", ignoreCase = true)) {
            WinUiTextBox(
                value = controller.noBG ?: "",
                onValueChange = { controller.onNoBGChange(it) },
                label = "No. Bilyet Giro",
                placeholder = "Nomor BG"
            )
            // Each date takes weight 1f, so the two share the row equally.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The date is handed on as typed text. The YYYY-MM-DD placeholder is only a hint,
                // and this view does not parse or check the value.
                WinUiTextBox(
                    value = controller.tglBG ?: "",
                    onValueChange = { controller.onTglBGChange(it) },
                    label = "Tgl BG",
                    placeholder = "YYYY-MM-DD",
                    modifier = Modifier.weight(1f)
                )
                WinUiTextBox(
                    value = controller.jatuhTempoBG ?: "",
                    onValueChange = { controller.onJatuhTempoBGChange(it) },
                    label = "Jatuh Tempo BG",
                    placeholder = "YYYY-MM-DD",
                    modifier = Modifier.weight(1f)
                )
            }
        }

        // Summary payment status
        val isPaid = controller.sisa <= 0.0
        // isPaid uses <= so a negative sisa, meaning overpaid, also gets the success tint, not the
        // warning one.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(6.dp),
            color = if (isPaid) colors.semanticSuccess.copy(alpha = 0.08f) else colors.semanticWarning.copy(alpha = 0.12f),
            border = BorderStroke(1.dp, if (isPaid) colors.semanticSuccess.copy(alpha = 0.4f) else colors.semanticWarning.copy(alpha = 0.6f))
        ) {
            paymentSummary(controller, colors)
        }
    }
}
