package snr.sollero.feature.transaksi.penjualan.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.sollero.feature.transaksi.penjualan.controller.PenjualanUiController
import snr.sollero.feature.transaksi.penjualan.controller.PosModeDokumen
import snr.sollero.feature.transaksi.penjualan.controller.getNamaCustomer
import snr.sollero.global.formatThousandSeparator
import snr.sollero.ui2.theme.ErpColorPalette

@Composable
private fun CustomerLabelRow(colors: ErpColorPalette, controller: PenjualanUiController) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The icon is decorative, so it has no content description.
        Icon(Icons.Default.Person, null, tint = colors.accentPrimary, modifier = Modifier.size(16.dp))
        // A blank customer name falls back to the general-customer label.
        Text(
            text = getNamaCustomer(controller).ifBlank { "PELANGGAN UMUM" },
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold),
            color = colors.textPrimary
        )
        // The debt note appears only for a strictly positive balance; zero or negative hides it.
        if (controller.customerSaldo > 0) {
            Text(
                text = "(Hutang: Rp ${formatThousandSeparator(controller.customerSaldo)})",
                style = MaterialTheme.typography.labelSmall,
                color = colors.semanticDanger
            )
        }
    }
}

private fun LazyListScope.penjualanItems(
    items: List<ItemKeranjang>,
    colors: ErpColorPalette,
    controller: PenjualanUiController
) {
    // Rows and their edit and delete callbacks are addressed by list position, not by item
    // identity, so each lambda acts on whatever sits at that index in the controller. Striping
    // starts with the first row counted as even.
    itemsIndexed(items) { index, item ->
        PenjualanLineItemRow(
            item        = item,
            rowIndex    = index,
            isEven      = index % 2 == 0,
            colors      = colors,
            controller  = controller,
            onEditQty   = { qty -> controller.updateItemQty(index, qty) },
            onEditPrice = { price -> controller.updateItemPrice(index, price) },
            onDelete    = { controller.deleteItem(index) }
        )
        // A divider follows every row, including the last.
        common.erp.components.ErpDivider(color = colors.borderSoft)
    }
}

@Composable
private fun ModeLabel(mode: PosModeDokumen, isSelected: Boolean, colors: ErpColorPalette) {
    Box(contentAlignment = Alignment.Center) {
        // The when must cover every PosModeDokumen value, so adding a mode requires a label here.
        Text(
            text = when (mode) {
                PosModeDokumen.FAKTUR      -> "FAKTUR KASIR"
                PosModeDokumen.SALES_ORDER -> "PESANAN (SO)"
            },
            color = if (isSelected) colors.accentOnPrimary else colors.textSecondary,
            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
        )
    }
}
