/*
 * Compose building blocks for a point-of-sale sales screen: a customer label with any outstanding
 * debt, the sale-line list, the document-mode label, quick-pick cash amount chips, and the change
 * and shortfall rows. None of these pieces keeps state of its own. Each one reads what it shows
 * from PenjualanUiController (namaCustomer, customerSaldo, ringkasan.grandTotal) and draws with
 * the ErpColorPalette passed in. User actions go back through controller callbacks
 * (onOpenEditItem, onPilihNominalCepat, onKodeInputChange), so the controller owns every change
 * and these composables only redraw from it.
 */
package snr.sollero.feature.transaksi.penjualan.ui2

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.clickable
import androidx.compose.material3.HorizontalDivider
import snr.keikopos.feature.transaksi.penjualan.ui2.PenjualanItemRow
import snr.keikopos.models.JualDetailModel
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.transaksi.penjualan.controller.PenjualanUiController
import snr.keikopos.feature.transaksi.penjualan.controller.PosModeDokumen
import snr.keikopos.feature.transaksi.penjualan.controller.namaCustomer
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.ui2.theme.ErpColorPalette
import snr.keikopos.ui2.theme.ErpTypography


/**
 * The name falls back to "PELANGGAN UMUM" when namaCustomer is empty or only whitespace. The debt
 * note appears only for a strictly positive customerSaldo, so a zero or negative balance adds
 * nothing to the row.
 */
@Composable
internal fun CustomerLabelRow(colors: ErpColorPalette, controller: PenjualanUiController) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The icon has a null content description, so screen readers skip it.
        Icon(Icons.Default.Person, null, tint = colors.accentPrimary, modifier = Modifier.size(16.dp))
        Text(
            text = controller.namaCustomer.ifBlank { "PELANGGAN UMUM" },
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold),
            color = colors.textPrimary
        )
        if (controller.customerSaldo > 0) {
            Text(
                text = "(Hutang: Rp ${formatThousandSeparator(controller.customerSaldo)})",
                style = MaterialTheme.typography.labelSmall,
                color = colors.semanticDanger
            )
        }
    }
}

/**
 * This is a LazyListScope extension, so it must be called inside a lazy list's content block. Each
 * sale line adds two entries to that list: the row and a divider.
 */
internal fun LazyListScope.penjualanItems(
    items: List<JualDetailModel>,
    colors: ErpColorPalette,
    controller: PenjualanUiController
) {
    // Keyed by position: equal lines (the same item twice) stay two rows. A click on a line opens
    // its quantity and price edit.
    itemsIndexed(items) { index, _ ->
        Box(Modifier.clickable { controller.onOpenEditItem(index) }) {
            // PenjualanItemRow is given the whole list and then invoked with the item scope and
            // this row's index. The surrounding Box makes the full row area the click target.
            PenjualanItemRow(items, colors, controller)(this@itemsIndexed, index)
        }
        // The divider follows every row, including the last one.
        HorizontalDivider(color = colors.borderSubtle)
    }
}

/**
 * The when below covers both modes with no else branch, so adding a PosModeDokumen value needs a
 * matching label here before the code compiles.
 */
@Composable
internal fun ModeLabel(mode: PosModeDokumen, isSelected: Boolean, colors: ErpColorPalette) {
    Box(contentAlignment = Alignment.Center) {
        // When selected, the text switches to accentOnPrimary; otherwise it uses textSecondary.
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



// The row of quick-pick nominal chips and the change and shortfall rows.
@Composable
internal fun FlowRowScope.nominalCepatChips(
    nominalCepatList: List<Double>,
    controller: PenjualanUiController,
    colors: ErpColorPalette,
) {
    // At most the first six amounts become chips; a shorter list shows fewer, and an empty one
    // shows none. isUangPas uses exact Double equality, so a chip of 150000.0 against a grand
    // total of 150000.0 is highlighted, but a total of 150000.5 highlights nothing.
    nominalCepatList.take(6).forEach { nominal ->
        val isUangPas = nominal == controller.ringkasan.grandTotal
        // The exact-amount chip gets a 12% accent fill and an accent border; all others use the
        // plain surface color and a subtle border.
        Surface(
            modifier = Modifier.clickable { controller.onPilihNominalCepat(nominal) },
            shape = RoundedCornerShape(4.dp),
            color = if (isUangPas) colors.accentPrimary.copy(alpha = 0.12f) else colors.bgSurface,
            border = BorderStroke(1.dp, if (isUangPas) colors.accentPrimary else colors.borderSubtle),
        ) {
            // NominalText receives the same flag so its text styling can match the chip.
            NominalText(isUangPas, nominal, colors)
        }
    }
}

/**
 * The amount is formatted with thousand separators and printed as given. Whether this row shows at
 * all is decided by the caller.
 */
@Composable
internal fun kembalianRow(colors: ErpColorPalette, kembalian: Double) {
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
 * The layout mirrors kembalianRow, but uses the danger color for an unpaid remainder.
 */
@Composable
internal fun kurangBayarRow(colors: ErpColorPalette, kurangBayar: Double) {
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
 * The typed text is passed to the controller unchanged.
 */
internal fun kodeInputChanged(controller: PenjualanUiController, it: String) {
    controller.onKodeInputChange(it)
}
