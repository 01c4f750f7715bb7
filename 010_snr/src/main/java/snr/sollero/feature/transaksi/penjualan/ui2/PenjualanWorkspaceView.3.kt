package snr.sollero.feature.transaksi.penjualan.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.sollero.feature.transaksi.penjualan.controller.PenjualanUiController
import snr.sollero.feature.transaksi.penjualan.controller.items
import snr.sollero.feature.transaksi.penjualan.controller.jumlahBaris
import snr.sollero.global.formatThousandSeparator
import snr.sollero.ui2.components.ErpButton
import snr.sollero.ui2.components.ErpButtonVariant
import snr.sollero.ui2.theme.ErpColorPalette
import snr.sollero.ui2.theme.ErpTypography

/**
 * Workspace view pieces for the sales screen: the list items builder and
 * the summary row with the total and the pay button.
 */
private fun LazyListScope.addCartItems(
    hasilPencarian: List<ItemPenjualan>,
    colors: ErpColorPalette,
    controller: PenjualanUiController
) {
    // No key is given, so rows are tracked by list position.
    itemsIndexed(hasilPencarian) { _, item ->
        CartItemRow(
            item = item,
            colors = colors,
            onIncrease = { controller.tambahItem(item.modamToProduk()) },
            onDecrease = { controller.kurangiItem(item.id) },
            onSetQty = { qty ->
                when {
                    // Zero or a negative entry removes the whole row. An unchanged quantity
                    // matches no branch and does nothing.
                    qty <= 0 -> controller.hapusItem(item.id)
                    // Converts an absolute quantity into repeated single-step controller calls, so
                    // any per-call logic runs once per unit. With item.qty 2 and qty 5, tambahItem
                    // runs three times; with qty 1, kurangiItem runs once.
                    qty > item.qty -> repeat(qty - item.qty) { controller.tambahItem(item.modamToProduk()) }
                    qty < item.qty -> repeat(item.qty - qty) { controller.kurangiItem(item.id) }
                }
            },
            onNoteChange = { controller.updateCatatanItem(item.id, it) },
            onRemove = { controller.hapusItem(item.id) }
        )
    }
}

@Composable
private fun PenjualanSummaryAndPayButton(
    controller: PenjualanUiController,
    colors: ErpColorPalette,
    showMobilePaymentModal: MutableState<Boolean>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
            Text(
                text = "Total (${controller.ringkasan.jumlahBaris} item):",
                color = colors.textSecondary,
                style = MaterialTheme.typography.labelSmall
            )
            Text(
                text = "Rp ${formatThousandSeparator(controller.ringkasan.grandTotal)}",
                color = colors.accentPrimary,
                style = ErpTypography.monoBodyBold.copy(fontSize = 18.sp)
            )
        }
        // Disabled while the cart is empty, so the payment modal cannot open with no items.
        ErpButton(
            text = "Bayar Sekarang →",
            onClick = remember { { showMobilePaymentModal.value = true } },
            variant = ErpButtonVariant.PRIMARY,
            enabled = controller.items.isNotEmpty()
        )
    }
}
