package snr.sollero.feature.transaksi.pembelian.ui2

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.Scanner
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.TableChart
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.transaksi.pembelian.controller.PembelianUiController
import snr.keikopos.feature.transaksi.pembelian.ui2.PembelianWorkspaceView
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDecimal
import snr.keikopos.global.formatNumber
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.ui2.components.ErpAdaptiveSplitPane
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.ui2.components.WinUiTextBox
import snr.keikopos.ui2.theme.ErpColorPalette
import snr.keikopos.ui2.theme.WinUiGlassPalette
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.ui2.theme.rememberWinUiGlassPalette

@Composable
private fun RowScope.LunasStatusPill(controller: PembelianUiController) {
    // LUNAS needs both a settled balance and a positive total, so an empty invoice is never called
    // paid. Cases: total 100000 and sisa 0 gives LUNAS; sisa 25000 gives TEMPO; total 0 and sisa 0
    // gives DRAFT. A negative sisa with a positive total, as after overpaying, also counts as
    // LUNAS.
    val isLunas = controller.sisa <= 0.0 && controller.totalBayar > 0.0
    // The tone follows the same three-way choice as the text, so SUCCESS, WARNING and NEUTRAL
    // always match LUNAS, TEMPO and DRAFT.
    ErpStatusPill(
        text = if (isLunas) "LUNAS" else (if (controller.sisa > 0) "TEMPO" else "DRAFT"),
        tone = if (isLunas) ErpPillTone.SUCCESS else if (controller.sisa > 0) ErpPillTone.WARNING else ErpPillTone.NEUTRAL
    )
}

// Accepts text changes and discards them.
private fun ignoreTextChange(it: String) {
}

/**
 * Trailing icon of the read-only supplier field. This button and controller.onOpenFindSupplier are
 * the only way the supplier is set from this form, because typing into that field is discarded.
 */
@Composable
private fun SearchSupplierButton(controller: PembelianUiController) {
    CustomIconButton(
        icon = Icons.Default.Search,
        onClick = { controller.onOpenFindSupplier() },
        contentDescription = "Cari Supplier",
        tooltipText = "Cari Supplier (F4)"
    )
}

@Composable
private fun ExtraInfoToggleLabel(colors: ErpColorPalette, showExtraHeaderInfo: MutableState<Boolean>) {
    // Reads showExtraHeaderInfo.value, so the label recomposes and flips its arrow and wording
    // each time the surrounding Surface toggles the flag.
    Text(
        text = if (showExtraHeaderInfo.value) "▲ Tutup Info Tambahan" else "▼ Info Tambahan (No DO, PPN, Ongkir)",
        color = colors.accentPrimary,
        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Medium)
    )
}

/**
 * Parses the Indonesian number format used by the displayed value. For example "1.250.000" becomes
 * "1250000", and "12,5" becomes "12.5".
 */
private fun biayaPerolehanChanged(controller: PembelianUiController, it: String) {
    // Dots must be removed before commas turn into dots; in the reverse order the decimal point
    // just made would be deleted as well.
    val clean = it.replace(".", "").replace(",", ".")
    // Blank or unparsable text sends 0.0. That blanks the field again and hides the cost-type row,
    // which only appears while the cost is above zero.
    controller.onBiayaPerolehanChange(clean.toDoubleOrNull() ?: 0.0)
}

private fun tipeBiayaPerolehanChanged(
    tipeBiayaLabels: List<String>,
    controller: PembelianUiController,
    tipeBiayaOptions: List<String>,
    label: String,
) {
    // Labels and codes are matched by position, so both lists must keep the same order and length.
    // A label not in the list gives -1, and no change is sent.
    val idx = tipeBiayaLabels.indexOf(label)
    if (idx >= 0) controller.onTipeBiayaPerolehanChange(tipeBiayaOptions[idx])
}

private fun expedisiSelectedByName(controller: PembelianUiController, name: String) {
    // Matches by display name. With duplicate names the first entry's id wins, and with no match
    // nothing is sent to the controller.
    val ex = controller.listExpedisi.find { it.nama == name }
    if (ex != null) controller.onExpedisiSelected(ex.id)
}
/**
 * The form has two rows that are always shown and a block that expands on demand. The caller owns
 * showExtraHeaderInfo; this function both reads it and flips it from the toggle chip.
 */
@Composable
internal fun PembelianFormContent(
    isGlass: Boolean,
    glass: WinUiGlassPalette,
    colors: ErpColorPalette,
    controller: PembelianUiController,
    showExtraHeaderInfo: MutableState<Boolean>
) {
    // Each field's share of a row comes from its weight, so adding or removing a field changes the
    // widths of the others in that row.
    Column(
        modifier = Modifier.fillMaxWidth().padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
                // ═════════════════════════════════════════════════════════
                // FORM HEADER PEMBELIAN (CUSTOM WINUI TEXTBOXES & DROPDOWNS)
                // ═════════════════════════════════════════════════════════

                // BARIS 1: NO FAKTUR, TANGGAL, SUPPLIER, DUE DATE, GUDANG
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Row-one weights add up to 1.1 + 0.9 + 1.5 + 0.9 + 0.7 = 5.1. The supplier
                    // field therefore gets 1.5 / 5.1, about 29% of the width left after spacing,
                    // and the warehouse field about 14%.
                    WinUiTextBox(
                        label = "No. Faktur / Nota",
                        value = controller.noTrx,
                        onValueChange = NoTrxChangeHandler(controller),
                        placeholder = "No. Nota",
                        modifier = Modifier.weight(1.1f)
                    )

                    // The date is passed on as raw text. The placeholder only hints at the
                    // expected format, and nothing here checks or parses it.
                    WinUiTextBox(
                        label = "Tanggal Nota",
                        value = controller.tanggal,
                        onValueChange = TanggalChangeHandler(controller),
                        placeholder = "YYYY-MM-DD",
                        modifier = Modifier.weight(0.9f)
                    )

                    // Pilih Supplier: read-only, dengan trailing content
                    WinUiTextBox(
                        label = "Pilih Supplier (F4)",
                        value = if (controller.supplierNama.isNotBlank()) "${controller.supplierNama} (${controller.supplierKode ?: ""})" else "",
                        onValueChange = { s -> ignoreTextChange(s) },
                        placeholder = "Klik cari supplier...",
                        readOnly = true,
                        modifier = Modifier.weight(1.5f),
                        trailingIcon = { SearchSupplierButton(controller) }
                    )

                    // Like Tanggal Nota, the due date goes to its handler as unparsed text.
                    WinUiTextBox(
                        label = "Jatuh Tempo",
                        value = controller.jatuhTempo,
                        onValueChange = JatuhTempoDateChangeHandler(controller),
                        placeholder = "YYYY-MM-DD",
                        modifier = Modifier.weight(0.9f)
                    )

                    // Free text; the placeholder only suggests the expected warehouse codes.
                    WinUiTextBox(
                        label = "Gudang Masuk",
                        value = controller.selectedLokasi,
                        onValueChange = LokasiChangeHandler(controller),
                        placeholder = "TK / GD",
                        modifier = Modifier.weight(0.7f)
                    )
                }

                // BARIS 2: SALDO + TOGGLE INFO TAMBAHAN
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The balance line appears only for a known, non-zero balance. A positive
                    // value is coloured as danger and a negative one as success. The elvis
                    // fallbacks supply a non-null Double for formatting and comparing.
                    if (controller.supplierSaldo != null && controller.supplierSaldo != 0.0) {
                        Text(
                            text = "Saldo Hutang Pemasok: ${formatCurrency(controller.supplierSaldo ?: 0.0)}",
                            color = if ((controller.supplierSaldo ?: 0.0) > 0.0) colors.semanticDanger else colors.semanticSuccess,
                            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold)
                        )
                    } else {
                        // The spacer gives SpaceBetween a first child. With only one child the
                        // toggle chip would sit at the start of the row instead of at the end.
                        Spacer(modifier = Modifier.width(4.dp))
                    }

                    // Clip comes before clickable so the press ripple follows the rounded corners.
                    // Padding comes after clickable so the padded area is still part of the touch
                    // target. The tint shows the open state.
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = if (showExtraHeaderInfo.value) colors.accentPrimary.copy(alpha = 0.12f) else Color.Transparent,
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .clickable { showExtraHeaderInfo.value = !showExtraHeaderInfo.value }
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    ) {
                        ExtraInfoToggleLabel(colors, showExtraHeaderInfo)
                    }
                }

                // ═════════════════════════════════════════════════════════
                // ▼▼▼ BLOK HEADER DROP-DOWN: INFO TAMBAHAN ▼▼▼
                // ═════════════════════════════════════════════════════════
                if (showExtraHeaderInfo.value) {
                    // The glass style takes its border colour from the glass palette, and the
                    // other style from the ERP palette.
                    HorizontalDivider(color = if (isGlass) glass.glassBorderSubtle else colors.borderSubtle)

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // First field of the extra block. Its 1.2 weight makes it the widest field
                        // in this row.
                        WinUiTextBox(
                            label = "No. DO / Surat Jalan",
                            value = controller.noDo,
                            onValueChange = NoDoChangeHandler(controller),
                            placeholder = "Nomor DO...",
                            modifier = Modifier.weight(1.2f)
                        )

                        // Tipe PPN exists only for PKP suppliers. Without it the row holds three
                        // fields, and their weights share the width the PPN field would have
                        // taken. The value is free text, and the placeholder lists the expected
                        // codes.
                        if (controller.isPkp) {
                            WinUiTextBox(
                                label = "Tipe PPN",
                                value = controller.tipePpn,
                                onValueChange = TipePpnChangeHandler(controller),
                                placeholder = "EXCLUDED / INCLUDED / NON_PPN",
                                modifier = Modifier.weight(1f)
                            )
                        }

                        // ── KODE PRODUKSI ──
                        WinUiTextBox(
                            label = "Kode Produksi",
                            value = controller.kodeProduksi,
                            onValueChange = KodeProduksiChangeHandler(controller),
                            placeholder = "Kode roll / batch...",
                            modifier = Modifier.weight(1f)
                        )

                        // Zero shows as blank so the "0" placeholder appears. Other values are
                        // shown with thousands separators, which biayaPerolehanChanged strips
                        // again, so typing into a formatted value parses back to a number.
                        val formattedBiaya = if (controller.biayaPerolehan == 0.0) "" else formatThousandSeparator(controller.biayaPerolehan)
                        WinUiTextBox(
                            label = "Biaya Ongkir/Masuk (Rp)",
                            value = formattedBiaya,
                            onValueChange = { s -> biayaPerolehanChanged(controller, s) },
                            placeholder = "0",
                            modifier = Modifier.weight(1f),
                            alignEnd = true
                        )
                    }

                    // ── TIPE BIAYA PEROLEHAN (muncul hanya saat biaya > 0) ──
                    if (controller.biayaPerolehan > 0.0) {
                        // This row is shown only while an acquisition cost is entered; clearing
                        // the cost to 0 removes it from the screen.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Stored codes and their readable labels are kept in parallel lists.
                            // An entry at index i in one list pairs with index i in the other,
                            // both here and in tipeBiayaPerolehanChanged.
                            val tipeBiayaOptions = listOf("CASH", "HUTANG_SUPPLIER", "HUTANG_EXPEDISI")
                            val tipeBiayaLabels = listOf("Cash (bayar langsung)", "Hutang ke Supplier", "Hutang ke Expedisi")
                            // indexOf gives -1 when tipeBiayaPerolehan is not one of the three
                            // codes (for example blank); the dropdown then shows no type.
                            val tipeBiayaIdx = tipeBiayaOptions.indexOf(controller.tipeBiayaPerolehan)
                            
                            // getOrElse turns the -1 index for an unknown code into an empty
                            // value. The dropdown shows labels, and the selection is mapped back
                            // to its code before it reaches the controller.
                            CustomExposedDropdown(
                                label = "Tipe Biaya Perolehan",
                                value = tipeBiayaLabels.getOrElse(tipeBiayaIdx) { "" },
                                options = tipeBiayaLabels,
                                onOptionSelected = { tipeBiayaPerolehanChanged(tipeBiayaLabels, controller, tipeBiayaOptions, it) },
                                modifier = Modifier.weight(1f),
                                helpText = "Pilih tipe pembayaran ongkir"
                            )

                            // Options are expedisi names. The selection is resolved to an id
                            // through expedisiSelectedByName, and the shown value is the name of
                            // the controller's current expedisiTerpilih.
                            CustomExposedDropdown(
                                label = "Pilih Expedisi",
                                value = controller.expedisiTerpilih?.nama ?: "",
                                options = controller.listExpedisi.map { it.nama },
                                onOptionSelected = { expedisiSelectedByName(controller, it) },
                                modifier = Modifier.weight(1f),
                                helpText = "Expedisi penagih ongkir — nama ini yang muncul di Laporan Biaya Expedisi"
                            )

                            // Alternative to the dropdown: opens the controller's expedisi search.
                            CustomIconButton(
                                icon = Icons.Default.Search,
                                onClick = OpenFindExpedisiHandler(controller),
                                contentDescription = "Cari Expedisi",
                                tooltipText = "Cari expedisi dari master expedisi"
                            )

                            // Asks the controller to start adding a new expedisi record.
                            CustomIconButton(
                                icon = Icons.Default.AddCircle,
                                onClick = TambahExpedisiBaruHandler(controller),
                                contentDescription = "Tambah Expedisi",
                                tooltipText = "Tambah expedisi baru jika belum ada di daftar"
                            )
                        }
                    }
                }
    }
}
/**
 * Trailing content of the barcode field: manual item search and camera scan, both handled by the
 * controller.
 */
@Composable
private fun SearchAndScanButtons(controller: PembelianUiController) {
    // Wrapping the two buttons in their own Row keeps them side by side inside the field's single
    // trailing slot.
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Btn Cari Manual (F5)
        CustomIconButton(
            icon = Icons.Default.Search,
            onClick = { controller.onOpenFindBarang() },
            contentDescription = "Cari Barang",
            tooltipText = "Cari Master Barang (F5)"
        )
        
        // Btn Scan Kamera
        CustomIconButton(
            icon = Icons.Default.Scanner, 
            onClick = { controller.onOpenScanner() },
            contentDescription = "Scan Kamera",
            tooltipText = "Scan Barcode Kamera"
        )
    }
}

// Text changes on this field are ignored
private fun onIgnoredTextChange(text: String) {}

// Accepts a comma as decimal separator; unparsable input falls back to 1
private fun onQtyTextChange(controller: PembelianUiController, text: String) {
    // Only the comma is converted and dots are left alone, so "1.5" and "1,5" both give 1.5. That
    // differs from the amount fields, where dots are thousands separators.
    val clean = text.replace(",", ".")
    // The fallback is 1.0, not 0.0, so clearing the field sends a quantity of one rather than
    // zero.
    controller.onQtyChange(clean.toDoubleOrNull() ?: 1.0)
}

// Dots are thousands separators and a comma is the decimal separator
private fun onHppTextChange(controller: PembelianUiController, text: String) {
    // For example "12.500,75" becomes "12500.75" and parses to 12500.75. Unparsable text sends
    // 0.0.
    val clean = text.replace(".", "").replace(",", ".")
    controller.onHppChange(clean.toDoubleOrNull() ?: 0.0)
}

/**
 * Adds two buttons to the HPP field's trailing slot: a price calculator and a PPN calculator. Both
 * only ask the controller to open them. The shortcuts appear only as tooltip text here.
 */
@Composable
private fun RowScope.CalcPriceButton(controller: PembelianUiController) {
    CustomIconButton(
        icon = Icons.Default.Calculate, 
        onClick = { controller.onOpenCalcHarga() },
        contentDescription = "Kalkulator Harga",
        tooltipText = "Kalkulator Harga (Ctrl+H)"
    )
    CustomIconButton(
        icon = Icons.Default.Percent,
        onClick = { controller.onOpenCalcPPN() },
        contentDescription = "PPN Calculator",
        tooltipText = "PPN Calculator (Ctrl+P)"
    )
}

/**
 * Discounts are percentages. Only the comma is converted, so "12,5" and "12.5" both give 12.5, and
 * unparsable or blank text gives 0.0.
 */
private fun onDisc1TextChange(controller: PembelianUiController, text: String) {
    val clean = text.replace(",", ".")
    controller.onDisc1Change(clean.toDoubleOrNull() ?: 0.0)
}

/**
 * Same parsing as Disc 1; only the controller call differs.
 */
private fun onDisc2TextChange(controller: PembelianUiController, text: String) {
    val clean = text.replace(",", ".")
    controller.onDisc2Change(clean.toDoubleOrNull() ?: 0.0)
}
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
internal fun PembelianInputRow(
    controller: PembelianUiController,
    focusBarcode: FocusRequester,
    focusQty: FocusRequester,
    focusSatuan: FocusRequester,
    focusHpp: FocusRequester,
    focusDisc1: FocusRequester,
    focusDisc2: FocusRequester
) {
    // Enter moves through the fields in this order: barcode submits the code and focuses Qty, Qty
    // goes to HPP, Satuan also goes to HPP, HPP goes to Disc 1, Disc 1 goes to Disc 2, and Disc 2
    // adds the item and returns to the barcode. No Enter handler moves focus to Satuan, so that
    // field is reached only by clicking or other focus movement.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 1. Input Barcode
        val onBarcodeChange = remember(controller) { KodeInputChangeHandler(controller) }
        // remember(controller) keeps the same lambda across recompositions and rebuilds it only
        // when the controller changes. The FocusRequesters it captures are therefore expected to
        // stay the same instances.
        val onBarcodeSubmit = remember(controller) {
            {
                // The code is submitted before focus moves, so the controller can load the item
                // before the user starts typing a quantity.
                controller.onSubmitKodeBrg()
                focusQty.requestFocus()
                // The explicit Unit fixes the lambda's type as () -> Unit, whatever requestFocus
                // returns.
                Unit
            }
        }
        // The 1.4 weight, second only to the item name, leaves room for the two trailing buttons.
        WinUiTextBox(
            modifier = Modifier.weight(1.4f),
            value = controller.inputKodeBrg,
            onValueChange = onBarcodeChange,
            label = "Kode / Barcode (F5)",
            placeholder = "Scan barcode...",
            focusRequester = focusBarcode,
            onEnter = onBarcodeSubmit,
            trailingIcon = { SearchAndScanButtons(controller) }
        )

        // 2. Nama Barang Terpilih (Disabled textfield)
        WinUiTextBox(
            modifier = Modifier.weight(2.0f),
            value = controller.selectedBarangNama ?: "",
            onValueChange = ::onIgnoredTextChange,
            label = "Nama Barang Terpilih",
            placeholder = "Belum dipilih",
            enabled = false
        )

        // 3. Qty
        val qtyDisplay = if (controller.inputQty == 0.0) "" else formatNumber(controller.inputQty)
        // A zero quantity shows as blank so the "1" placeholder appears. The onEnter lambda has no
        // key, so it keeps the focusHpp captured in the first composition.
        WinUiTextBox(
            modifier = Modifier.weight(0.7f),
            value = qtyDisplay,
            onValueChange = remember(controller) { { it: String -> onQtyTextChange(controller, it) } },
            label = "Qty",
            placeholder = "1",
            alignEnd = true,
            focusRequester = focusQty,
            onEnter = remember { { focusHpp.requestFocus() } }
        )

        // 4. Satuan
        WinUiTextBox(
            modifier = Modifier.weight(0.7f),
            value = controller.inputSatuan,
            onValueChange = remember(controller) { SatuanChangeHandler(controller) },
            label = "Satuan",
            placeholder = "PCS",
            focusRequester = focusSatuan,
            onEnter = remember { { focusHpp.requestFocus() } }
        )

        // 5. HPP Satuan
        val hppDisplay = if (controller.inputHPP == 0.0) "" else formatThousandSeparator(controller.inputHPP)
        // HPP is a price, so its text parses the same way as the other amount fields, with dots
        // removed. Its trailing slot holds the calculator buttons.
        WinUiTextBox(
            modifier = Modifier.weight(1.1f),
            value = hppDisplay,
            onValueChange = remember(controller) { { it: String -> onHppTextChange(controller, it) } },
            label = "HPP Satuan",
            placeholder = "0",
            alignEnd = true,
            focusRequester = focusHpp,
            onEnter = remember { { focusDisc1.requestFocus() } },
            trailingIcon = { Row { CalcPriceButton(controller) } }
        )

        // 6. Disc 1 %
        val disc1Display = if (controller.inputDisc1Persen == 0.0) "" else formatDecimal(controller.inputDisc1Persen)
        // A zero discount shows as blank. Other values use formatDecimal, which suits percentages
        // that may have fractions.
        WinUiTextBox(
            modifier = Modifier.weight(0.6f),
            value = disc1Display,
            onValueChange = remember(controller) { { it: String -> onDisc1TextChange(controller, it) } },
            label = "Disc 1 %",
            placeholder = "0",
            alignEnd = true,
            focusRequester = focusDisc1,
            onEnter = remember { { focusDisc2.requestFocus() } }
        )

        // 7. Disc 2 %
        val disc2Display = if (controller.inputDisc2Persen == 0.0) "" else formatDecimal(controller.inputDisc2Persen)
        // The last field in the Enter chain. Its Enter action matches the add or update button
        // below.
        WinUiTextBox(
            modifier = Modifier.weight(0.6f),
            value = disc2Display,
            onValueChange = remember(controller) { { it: String -> onDisc2TextChange(controller, it) } },
            label = "Disc 2 %",
            placeholder = "0",
            alignEnd = true,
            focusRequester = focusDisc2,
            onEnter = remember(controller) {
                {
                    // Submitting the last field adds the item and returns focus to the barcode field
                    controller.onAddItem()
                    // Focus returns to the barcode field only after onAddItem runs, which is ready
                    // for the next scan.
                    focusBarcode.requestFocus()
                }
            }
        )

        // 8. Tombol Tambah / Update
        ErpButton(
            label = if (controller.isEditingItem) "Perbarui" else "+ Tambah",
            onClick = remember(controller) {
                {
                    // The same onAddItem call serves both labels. Whether it adds a new line or
                    // updates the one being edited depends on the controller's isEditingItem
                    // state, not on this button.
                    controller.onAddItem()
                    focusBarcode.requestFocus()
                }
            },
            modifier = Modifier.padding(top = 16.dp),
            variant = ErpButtonVariant.PRIMARY
        )

        // 9. Tombol Batal (jika edit)
        if (controller.isEditingItem) {
            // Shown only while a line is being edited. It hands the cancel to the controller,
            // which then controls isEditingItem and so the button labels.
            ErpButton(
                label = "Batal",
                onClick = remember(controller) { { controller.onCancelEditItem() } },
                modifier = Modifier.padding(top = 16.dp),
                variant = ErpButtonVariant.GHOST
            )
        }
    }
}
// Total section of the purchase workspace: the total amount,
// the payment method and the paid or credit status.
@Composable
internal fun TotalPembelianSection(colors: ErpColorPalette, controller: PembelianUiController, isGlass: Boolean, glass: WinUiGlassPalette) {
    // Shows the invoice total with the payment method and a two-way paid or credit label.
    Column(
        modifier = Modifier.fillMaxWidth().padding(14.dp),
        verticalArrangement = Arrangement.Top
    ) {
        Text("TOTAL PEMBELIAN", color = colors.textMuted, style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold))
        Spacer(Modifier.height(4.dp))
        // The glass style colours the total with the glass palette's accent, and the other style
        // with the ERP accent.
        Text(formatCurrency(controller.totalBayar), color = if (isGlass) glass.accentPrimary else colors.accentPrimary, style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.ExtraBold))
        
        Spacer(Modifier.height(4.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // The method is shown exactly as the controller stores it, with no mapping to a label.
            Text("Metode: ${controller.metodeBayar}", color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
            
            // Same paid rule as LunasStatusPill but without a DRAFT case. Total 0 and sisa 0 shows
            // TEMPO here, while the pill shows DRAFT.
            val isLunas = controller.sisa <= 0.0 && controller.totalBayar > 0.0
            Text(
                if (isLunas) "LUNAS" else "TEMPO",
                color = if (isLunas) colors.semanticSuccess else colors.semanticWarning,
                style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold)
            )
        }
    }
}

// Parses the final discount input: "." is a thousands separator and "," the decimal separator.
// Input that cannot be parsed counts as 0.
private fun onDiscAkhirInput(controller: PembelianUiController, it: String) {
    // For example "250.000" parses to 250000.0, and "1.000,5" parses to 1000.5.
    val clean = it.replace(".", "").replace(",", ".")
    controller.onDiscAkhirChange(clean.toDoubleOrNull() ?: 0.0)
}
// Totals section of the purchase workspace: subtotal, item discount, final discount field,
// tax lines and shipping cost.
@Composable
internal fun PembelianTotalsContent(
    controller: PembelianUiController,
    isGlass: Boolean,
    glass: WinUiGlassPalette,
    colors: ErpColorPalette
) {
    // Rows show values the controller has already computed. Only the final-discount field takes
    // input, and every other row is read-only text.
    Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text("Subtotal Bruto", color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
            Text(formatCurrency(controller.subtotalAll), style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold))
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text("Potongan Diskon Item", color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
            // The minus sign is added as text in front of the formatted amount, so discountAll is
            // expected as a positive amount.
            Text("- ${formatCurrency(controller.discountAll)}", color = colors.semanticDanger, style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold))
        }

        // Zero shows as blank, and other values are shown with thousands separators that
        // onDiscAkhirInput strips back out on the next edit.
        WinUiTextBox(value = if (controller.discAkhir == 0.0) "" else formatThousandSeparator(controller.discAkhir), onValueChange = { value: String -> onDiscAkhirInput(controller, value) }, label = "Potongan Akhir Nota (Rp)", placeholder = "0")

        // DPP and PPN Masukan rows appear only when controller.isPkp is true; otherwise the tax
        // block and its divider are left out entirely.
        if (controller.isPkp) {
            // The divider belongs to the PKP block, so the totals carry no extra line for non-PKP
            // suppliers.
            HorizontalDivider(color = if (isGlass) glass.glassBorderSubtle else colors.borderSubtle)
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text("DPP (Dasar Pengenaan Pajak)", color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
                Text(formatCurrency(controller.dpp), style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold))
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                // The label includes the current PPN type as stored, for example showing whether
                // PPN is counted as excluded or included.
                Text("PPN Masukan (${controller.tipePpn})", color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
                Text(formatCurrency(controller.ppnAmount), style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold))
            }
        }

        // The shipping or acquisition cost line appears only when a cost above zero has been
        // entered in the header form.
        if (controller.biayaPerolehan > 0) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text("Biaya Ongkir / Perolehan", color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
                Text(formatCurrency(controller.biayaPerolehan), style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold))
            }
        }
    }
}
// Part of the pembelian workspace screen: helpers for the method label,
// the cash and non-cash input parsers, and the payment summary row.
@Composable
private fun rememberMetodeLabel(
    isSelected: Boolean,
    colors: ErpColorPalette,
    metode: String
) {
    // Bold weight and the accent colour mark the selected method. The text is centred across the
    // full width of its chip.
    Text(
        text = metode,
        style = MaterialTheme.typography.labelSmall.copy(
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
        ),
        color = if (isSelected) colors.accentPrimary else colors.textSecondary,
        textAlign = androidx.compose.ui.text.style.TextAlign.Center,
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * A new lambda is built on every call. Dots are stripped and the comma becomes the decimal point,
 * so "1.500.000" sends 1500000.0. Unparsable text sends 0.0.
 */
private fun rememberOnTunaiInput(
    controller: PembelianUiController,
): (String) -> Unit =
    { text ->
        val clean = text.replace(".", "").replace(",", ".")
        val d = clean.toDoubleOrNull()
        controller.onTunaiChange(d ?: 0.0)
    }

/**
 * Same parsing as the cash input, sent to onNonTunaiChange instead.
 */
private fun rememberOnNonTunaiInput(
    controller: PembelianUiController,
): (String) -> Unit =
    { text ->
        val clean = text.replace(".", "").replace(",", ".")
        val d = clean.toDoubleOrNull()
        controller.onNonTunaiChange(d ?: 0.0)
    }

@Composable
private fun rememberPaymentSummary(
    controller: PembelianUiController,
    colors: ErpColorPalette,
) {
    // Here any sisa at or below zero counts as paid, with no check on the total. An empty invoice
    // and an overpaid one, for example sisa -5000, both show LUNAS.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            Text(
                if (controller.sisa <= 0.0) "Status Pembayaran" else "Sisa Tagihan (Hutang)",
                style = MaterialTheme.typography.labelSmall,
                color = colors.textMuted
            )
            Text(
                text = if (controller.sisa <= 0.0) "LUNAS" else formatCurrency(controller.sisa),
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                color = if (controller.sisa <= 0.0) colors.semanticSuccess else colors.semanticWarning
            )
        }
        // The due-day pill appears only while a balance is owed. It shows jatuhTempoDays as given,
        // followed by "Hari".
        if (controller.sisa > 0.0) {
            ErpStatusPill(
                text = "${controller.jatuhTempoDays} Hari",
                tone = ErpPillTone.WARNING
            )
        }
    }
}
// Payment section of the purchase workspace: the method choices, the amount fields,
// the bank and giro fields, and the remaining-balance summary.
@Composable
internal fun PembelianPaymentSection(
    controller: PembelianUiController
) {
    // Unlike the other sections, this one looks up its theme values itself instead of taking them
    // as parameters.
    val colors = rememberErpColors()
    val isGlass = isGlassStyle()
    val glass = rememberWinUiGlassPalette()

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
            // Four fixed methods. The match ignores case, so a stored "tunai" still highlights
            // TUNAI, and a click always sends the uppercase code from this list.
            listOf("TUNAI", "KREDIT", "TRANSFER", "BG").forEach { metode ->
                val isSelected = controller.metodeBayar.equals(metode, ignoreCase = true)

                // Clip, then clickable, then padding keeps the ripple inside the rounded chip and
                // makes the padding part of the click area. weight(1f) gives the four chips equal
                // widths.
                Surface(
                    modifier = Modifier.weight(1f).clip(RoundedCornerShape(6.dp))
                        .clickable { controller.onMetodeBayarChange(metode) }
                        .padding(vertical = 6.dp),
                    shape = RoundedCornerShape(6.dp),
                    color = if (isSelected) {
                        // The selected fill uses the glass selection tint or a 15% accent wash.
                        // The border below follows the same selected or unselected choice.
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
                    rememberMetodeLabel(isSelected, colors, metode)
                }
            }
        }

        // Input Bayar Tunai
        WinUiTextBox(
            value = if (controller.tunai == 0.0) "" else formatThousandSeparator(controller.tunai),
            onValueChange = rememberOnTunaiInput(controller),
            label = "Bayar Tunai (Rp)",
            placeholder = "0",
            alignEnd = true
        )

        // Input Bayar Non-Tunai
        WinUiTextBox(
            value = if (controller.nonTunai == 0.0) "" else formatThousandSeparator(controller.nonTunai),
            onValueChange = rememberOnNonTunaiInput(controller),
            label = "Bayar Non-Tunai / Bank (Rp)",
            placeholder = "0",
            alignEnd = true
        )

        // Bank and giro fields for the chosen method
        if (controller.metodeBayar.equals("TRANSFER", ignoreCase = true)) {
            // The bank field is shown only for TRANSFER. A null selectedBank is shown as an empty
            // field.
            WinUiTextBox(
                value = controller.selectedBank ?: "",
                onValueChange = BankChangeHandler(controller),
                label = "Pilihan Bank",
                placeholder = "Ketik nama bank / transfer..."
            )
        }

        // Giro number, issue date and due date are shown only for BG. Dates are passed as raw
        // text, with null shown as blank.
        if (controller.metodeBayar.equals("BG", ignoreCase = true)) {
            WinUiTextBox(
                value = controller.noBG ?: "",
                onValueChange = NoBGChangeHandler(controller),
                label = "No. Bilyet Giro",
                placeholder = "Nomor BG"
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                WinUiTextBox(
                    value = controller.tglBG ?: "",
                    onValueChange = TglBGChangeHandler(controller),
                    label = "Tgl BG",
                    placeholder = "YYYY-MM-DD",
                    modifier = Modifier.weight(1f)
                )
                WinUiTextBox(
                    value = controller.jatuhTempoBG ?: "",
                    onValueChange = JatuhTempoBGChangeHandler(controller),
                    label = "Jatuh Tempo BG",
                    placeholder = "YYYY-MM-DD",
                    modifier = Modifier.weight(1f)
                )
            }
        }

        // Summary payment status
        val isPaid = controller.sisa <= 0.0
        // The summary panel's tint and border follow the same rule as its text: success colours
        // when sisa is at or below zero, warning colours otherwise.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(6.dp),
            color = if (isPaid) colors.semanticSuccess.copy(alpha = 0.08f) else colors.semanticWarning.copy(alpha = 0.12f),
            border = BorderStroke(1.dp, if (isPaid) colors.semanticSuccess.copy(alpha = 0.4f) else colors.semanticWarning.copy(alpha = 0.6f))
        ) {
            rememberPaymentSummary(controller, colors)
        }
    }
}
// Purchase workspace content: a header row with the invoice title, status pills and actions,
// followed by the adaptive split pane holding the summary, item detail, header card and action row.
@Composable
internal fun BoxWithConstraintsScope.PembelianWorkspaceContent(
    isGlass: Boolean,
    glass: WinUiGlassPalette,
    colors: ErpColorPalette,
    onBack: (() -> Unit)?,
    controller: PembelianUiController,
    showMobileDetail: MutableState<Boolean>,
    showExtraHeaderInfo: MutableState<Boolean>,
    focusBarcode: FocusRequester,
    focusQty: FocusRequester,
    focusSatuan: FocusRequester,
    focusHpp: FocusRequester,
    focusDisc1: FocusRequester,
    focusDisc2: FocusRequester,
    selectedItemKey: MutableState<Any?>,
    selectedItemIndex: MutableIntState,
) {
    // A fixed 48 dp header bar sits on top. The split pane takes all the remaining height through
    // weight(1f).
    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().height(48.dp).background(if(isGlass) glass.glassPanelBg else colors.bgSurface).border(1.dp, if(isGlass) glass.glassBorderSubtle else colors.borderSubtle).padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The back button appears only when the caller passes an onBack action.
            if (onBack != null) {
                CustomIconButton(Icons.AutoMirrored.Filled.ArrowBack, onBack, contentDescription = "Kembali", tooltipText = "Kembali ke menu")
            }
            Text("Faktur Pembelian", style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold), color = if(isGlass) glass.textPrimary else colors.textPrimary)
            // A blank invoice number shows as FAKTUR-BARU, so the header never shows an empty
            // pill.
            ErpStatusPill(controller.noTrx.ifBlank { "FAKTUR-BARU" }, tone = ErpPillTone.NEUTRAL)
            if (controller.isEditingItem) {
                // editingItemIndex is zero-based, so index 0 shows as "UBAH BARIS #1".
                ErpStatusPill("UBAH BARIS #${controller.editingItemIndex + 1}", tone = ErpPillTone.WARNING)
            }
            // The weighted spacer takes the free width and pushes the action buttons to the right
            // edge.
            Spacer(Modifier.weight(1f))
            // The hotkey strings are passed to ErpButton for display. Each button's action is one
            // controller call.
            ErpButton("Riwayat", { controller.onToggleRiwayat() }, hotkey = "F2", leadingIcon = Icons.AutoMirrored.Filled.List, variant = ErpButtonVariant.GHOST, compact = true)
            ErpButton("Scan Faktur", { controller.onOpenOcr() }, hotkey = "F6", leadingIcon = Icons.Default.Scanner, variant = ErpButtonVariant.GHOST, compact = true)
            ErpButton("Import Excel", { controller.onOpenExcelImport() }, hotkey = "F7", leadingIcon = Icons.Default.FileUpload, variant = ErpButtonVariant.GHOST, compact = true)
            ErpButton("Export Template", { controller.onOpenExportTemplate() }, hotkey = "F8", leadingIcon = Icons.Outlined.FileDownload, variant = ErpButtonVariant.GHOST, compact = true)
            ErpButton("Import Unit", { controller.onOpenImportUnit() }, leadingIcon = Icons.Default.TableChart, variant = ErpButtonVariant.GHOST, compact = true)
        }
        // The split pane gets showMobileDetail as its mobile form flag. Its back action only sets
        // that flag to false; nothing in this function sets it to true.
        ErpAdaptiveSplitPane(
            showMobileForm = showMobileDetail.value,
            onBackMobile = { showMobileDetail.value = false },
            mobileFormTitle = "Ringkasan & Pembayaran",
            modifier = Modifier.weight(1f).fillMaxWidth(),
            leftPane = { PembelianWorkspaceView(controller, isGlass) },
            rightPane = { PembelianWorkspacePanels(isGlass, glass, colors, controller) },
            footer = { PembelianFooterActions(controller) },
        )
    }
}
