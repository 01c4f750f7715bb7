package snr.keikopos.feature.transaksi.pembelian.ui2

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import snr.keikopos.feature.transaksi.pembelian.controller.PembelianUiController
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatNumber
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.BeliDetailModel

// Text and click helpers used for the cart item rows.
private fun BeliDetailModel.indexLabel(controller: PembelianUiController): String =
    (controller.cartItems.indexOf(this) + 1).toString()

private fun BeliDetailModel.kodeOrDash(): String = kodeBarang ?: "-"
private fun BeliDetailModel.namaOrDash(): String = namaBarang ?: "-"

private fun BeliDetailModel.qtyText(): String = formatNumber(qty?: 0.0) 

/**
 * The second unit, when set, takes precedence over the base unit.
 */
private fun BeliDetailModel.satuanOrDash(): String = satuan2 ?: satuan ?: "-"

private fun BeliDetailModel.hppText(): String = formatThousandSeparator(hpp ?: 0.0)

/**
 * Zero or negative discounts show "-" rather than a number.
 */
private fun BeliDetailModel.discountText(): String =
    ((subDiscount ?: 0.0).takeIf { it > 0.0 })?.let { formatThousandSeparator(it) } ?: "-"

private fun BeliDetailModel.subTotalText(): String = formatThousandSeparator(subTotal ?: 0.0)

// Row key built from id, item code and position in the cart.
private fun BeliDetailModel.itemKey(controller: PembelianUiController): String =
    "${id}_${kodeBarang}_${controller.cartItems.indexOf(this)}"

private fun BeliDetailModel.onItemClick(
    controller: PembelianUiController,
    selectedItemIndex: MutableIntState,
    selectedItemKey: MutableState<String>
) {
    // indexOf gives the position of the first equal element, or -1 when this item is not in the
    // cart.
    val idx = controller.cartItems.indexOf(this)
    setSelectedItemIndex(selectedItemIndex, idx)
    // Must match the itemKey format so the selected key equals the row's own key, e.g. id 7, code
    // A1 at index 2 gives "7_A1_2".
    setSelectedItemKey(selectedItemKey, "${id}_${kodeBarang}_$idx")
    controller.onSelectItem(idx)
}
private fun BeliDetailModel.namaBarangText(): String = namaBarang ?: "-"

private fun BeliDetailModel.kodeQtySatuanText(): String {
    // Missing code or unit become empty text here, not "-".
    val kode = kodeBarang ?: ""
    val qty = formatNumber(qty ?: 0.0)
    val satuan_qty = satuan2 ?: satuan ?: ""
    return "$kode • $qty $satuan_qty"
}

private fun BeliDetailModel.subTotalCurrency(): String =
    formatCurrency(subTotal ?: 0.0)
private fun BeliDetailModel.hppWithAt(): String =
    "@ ${formatThousandSeparator(hpp ?: 0.0)}"
