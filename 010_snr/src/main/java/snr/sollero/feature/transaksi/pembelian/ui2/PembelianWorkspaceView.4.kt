package snr.sollero.feature.transaksi.pembelian.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import snr.sollero.feature.transaksi.pembelian.controller.PembelianUiController
import snr.sollero.global.formatDecimal
import snr.sollero.global.formatNumber
import snr.sollero.global.formatThousandSeparator
import snr.sollero.ui2.components.ErpButton
import snr.sollero.ui2.components.ErpButtonVariant
import snr.sollero.ui2.components.WinUiTextBox

// Draws the row of input fields for a purchase item (barcode, name, qty, unit, HPP,
// discounts) and its add, update and cancel buttons. It uses these members, declared
// elsewhere in this file:
//   @Composable fun barcodeTrailing(controller: PembelianUiController)
//   fun onQtyChange(controller: PembelianUiController, text: String)
//   @Composable fun hppTrailing(controller: PembelianUiController)
//   fun onHppChange(controller: PembelianUiController, text: String)
//   fun onDisc1Change(controller: PembelianUiController, text: String)
//   fun onDisc2Change(controller: PembelianUiController, text: String)
@Composable
private fun PembelianInputRow(
    controller: PembelianUiController,
    focusBarcode: FocusRequester,
    focusQty: FocusRequester,
    focusSatuan: FocusRequester,
    focusHpp: FocusRequester,
    focusDisc1: FocusRequester,
    focusDisc2: FocusRequester
) {
    // Unweighted buttons are measured first and the text boxes split the remaining width by
    // weight. The weights total 7.1, so the name field gets 2.0/7.1, about 28% of that width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 1. Input Barcode
        val onBarcodeChange = remember(controller) { { it: String -> controller.inputKodeBrg = it } }
        // Keyed only on controller, so focusQty is the requester captured when controller last
        // changed. A new FocusRequester passed alone is not picked up.
        val onBarcodeSubmit = remember(controller) {
            {
                // The code is submitted before focus moves, so the qty field gets focus after the
                // controller has handled the entered code.
                controller.onSubmitKodeBrg()
                focusQty.requestFocus()
            }
        }
        WinUiTextBox(
            modifier = Modifier.weight(1.4f),
            value = controller.inputKodeBrg,
            onValueChange = onBarcodeChange,
            label = "Kode / Barcode (F5)",
            placeholder = "Scan barcode...",
            focusRequester = focusBarcode,
            onSubmit = onBarcodeSubmit,
            trailingIcon = { barcodeTrailing(controller) }
        )

        // 2. Nama Barang Terpilih (Disabled textfield)
        WinUiTextBox(
            modifier = Modifier.weight(2.0f),
            value = controller.selectedBarangNama ?: "",
            onValueChange = remember { { _: String -> } },
            label = "Nama Barang Terpilih",
            placeholder = "Belum dipilih",
            disabled = true
        )

        // 3. Qty
        val qtyDisplay = if (controller.inputQty == 0.0) "" else formatNumber(controller.inputQty)
        // A quantity of 0.0 shows as empty text, so the placeholder "1" appears. Typing "0" also
        // leaves the field blank. Submitting moves focus to HPP, not to Satuan.
        WinUiTextBox(
            modifier = Modifier.weight(0.7f),
            value = qtyDisplay,
            onValueChange = remember(controller) { { it: String -> onQtyChange(controller, it) } },
            label = "Qty",
            placeholder = "1",
            alignEnd = true,
            focusRequester = focusQty,
            onSubmit = remember { { focusHpp.requestFocus() } }
        )

        // 4. Satuan
        WinUiTextBox(
            modifier = Modifier.weight(0.7f),
            value = controller.inputSatuan,
            onValueChange = remember(controller) { { it: String -> controller.inputSatuan = it } },
            label = "Satuan",
            placeholder = "PCS",
            focusRequester = focusSatuan,
            onSubmit = remember { { focusHpp.requestFocus() } }
        )

        // 5. HPP Satuan
        val hppDisplay = if (controller.inputHPP == 0.0) "" else formatThousandSeparator(controller.inputHPP)
        // The shown text is always rebuilt from controller.inputHPP, so typed text stays only as
        // far as onHppChange updates that value. For example, 12500.0 is shown with thousand
        // separators.
        WinUiTextBox(
            modifier = Modifier.weight(1.1f),
            value = hppDisplay,
            onValueChange = remember(controller) { { it: String -> onHppChange(controller, it) } },
            label = "HPP Satuan",
            placeholder = "0",
            alignEnd = true,
            focusRequester = focusHpp,
            onSubmit = remember { { focusDisc1.requestFocus() } },
            trailingIcon = { hppTrailing(controller) }
        )

        // 6. Disc 1 %
        val disc1Display = if (controller.inputDisc1Persen == 0.0) "" else formatDecimal(controller.inputDisc1Persen, 1)
        // Formatted with one decimal, so a stored 2.5 shows as 2.5 and 0.0 shows blank under the
        // placeholder "0".
        WinUiTextBox(
            modifier = Modifier.weight(0.6f),
            value = disc1Display,
            onValueChange = remember(controller) { { it: String -> onDisc1Change(controller, it) } },
            label = "Disc 1 %",
            placeholder = "0",
            alignEnd = true,
            focusRequester = focusDisc1,
            onSubmit = remember { { focusDisc2.requestFocus() } }
        )

        // 7. Disc 2 %
        val disc2Display = if (controller.inputDisc2Persen == 0.0) "" else formatDecimal(controller.inputDisc2Persen, 1)
        WinUiTextBox(
            modifier = Modifier.weight(0.6f),
            value = disc2Display,
            onValueChange = remember(controller) { { it: String -> onDisc2Change(controller, it) } },
            label = "Disc 2 %",
            placeholder = "0",
            alignEnd = true,
            focusRequester = focusDisc2,
            onSubmit = remember(controller) {
                {
                    // Submitting the last field adds the item and returns focus to the barcode field
                    controller.onAddItem()
                    // This must stay the same as the add button's click handler so Enter and click
                    // add an item the same way.
                    focusBarcode.requestFocus()
                }
            }
        )

        // 8. Tombol Tambah / Update
        ErpButton(
            text = if (controller.isEditingItem()) "Perbarui" else "+ Tambah",
            onClick = remember(controller) {
                {
                    // The item is added first, then focus returns to the barcode field for the
                    // next scan.
                    controller.onAddItem()
                    focusBarcode.requestFocus()
                }
            },
            modifier = Modifier.padding(top = 16.dp),
            variant = ErpButtonVariant.PRIMARY
        )

        // 9. Tombol Batal (jika edit)
        if (controller.isEditingItem()) {
            // Shown only while an item is being edited, the same condition that sets the label to
            // "Perbarui".
            ErpButton(
                text = "Batal",
                onClick = remember(controller) { { controller.onCancelEditItem() } },
                modifier = Modifier.padding(top = 16.dp),
                variant = ErpButtonVariant.GHOST
            )
        }
    }
}
