package snr.sollero.feature.transaksi.pembelian.ui2

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import snr.sollero.feature.transaksi.pembelian.controller.PembelianUiController
import snr.sollero.global.CustomExposedDropdown
import snr.sollero.global.CustomIconButton
import snr.sollero.global.formatCurrency
import snr.sollero.global.formatThousandSeparator
import snr.sollero.ui2.components.WinUiTextBox
import snr.sollero.ui2.theme.ErpColorPalette
import snr.sollero.ui2.theme.WinUiGlassPalette

/**
 * Purchase header form; every field writes straight to the controller on each change, and
 * showExtraHeaderInfo is held by the caller, so the open or closed state lives outside this
 * function.
 */
@Composable
private fun PembelianFormContent(
    isGlass: Boolean,
    glass: WinUiGlassPalette,
    colors: ErpColorPalette,
    controller: PembelianUiController,
    showExtraHeaderInfo: MutableState<Boolean>
) {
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
                    WinUiTextBox(
                        label = "No. Faktur / Nota",
                        value = controller.noTrx,
                        onValueChange = { controller.noTrx = it },
                        placeholder = "No. Nota",
                        modifier = Modifier.weight(1.1f)
                    )

                    // The date is free text with only a format hint; nothing here checks that it
                    // matches YYYY-MM-DD.
                    WinUiTextBox(
                        label = "Tanggal Nota",
                        value = controller.tanggal,
                        onValueChange = { controller.tanggal = it },
                        placeholder = "YYYY-MM-DD",
                        modifier = Modifier.weight(0.9f)
                    )

                    // Pilih Supplier: read-only, dengan trailing content
                    WinUiTextBox(
                        label = "Pilih Supplier (F4)",
                        value = if (controller.supplierNama.isNotBlank()) "${controller.supplierNama} (${controller.supplierKode ?: ""})" else "",
                        onValueChange = { s -> onSupplierSearch(s) },
                        placeholder = "Klik cari supplier...",
                        isReadOnly = true,
                        modifier = Modifier.weight(1.5f),
                        trailingContent = { SupplierTrailing(controller) }
                    )

                    // Like the invoice date, the due date is free text that is not checked here.
                    WinUiTextBox(
                        label = "Jatuh Tempo",
                        value = controller.jatuhTempo,
                        onValueChange = { controller.jatuhTempo = it },
                        placeholder = "YYYY-MM-DD",
                        modifier = Modifier.weight(0.9f)
                    )

                    WinUiTextBox(
                        label = "Gudang Masuk",
                        value = controller.selectedLokasi,
                        onValueChange = { controller.selectedLokasi = it },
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
                    // Both null and exactly zero hide the balance; a positive balance is drawn in
                    // the danger color and a negative one in the success color.
                    if (controller.supplierSaldo != null && controller.supplierSaldo != 0.0) {
                        Text(
                            text = "Saldo Hutang Pemasok: ${formatCurrency(controller.supplierSaldo)}",
                            color = if ((controller.supplierSaldo ?: 0.0) > 0.0) colors.semanticDanger else colors.semanticSuccess,
                            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold)
                        )
                    } else {
                        // With SpaceBetween, a lone child sits at the start, so this spacer keeps
                        // the info toggle pushed to the right edge when no balance is shown.
                        Spacer(modifier = Modifier.width(4.dp))
                    }

                    // The toggle is tinted only while the extra info is open, and each click flips
                    // the state that the caller owns.
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = if (showExtraHeaderInfo.value) colors.accentPrimary.copy(alpha = 0.12f) else Color.Transparent,
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .clickable { showExtraHeaderInfo.value = !showExtraHeaderInfo.value }
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    ) {
                        ExtraHeaderInfoContent(colors, showExtraHeaderInfo)
                    }
                }

                // ═════════════════════════════════════════════════════════
                // ▼▼▼ BLOK HEADER DROP-DOWN: INFO TAMBAHAN ▼▼▼
                // ═════════════════════════════════════════════════════════
                if (showExtraHeaderInfo.value) {
                    // The divider takes the glass border color when glass styling is on, and the
                    // plain palette border otherwise.
                    HorizontalDivider(color = if (isGlass) glass.glassBorderSubtle else colors.borderSubtle)

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        WinUiTextBox(
                            label = "No. DO / Surat Jalan",
                            value = controller.noDo,
                            onValueChange = { controller.noDo = it },
                            placeholder = "Nomor DO...",
                            modifier = Modifier.weight(1.2f)
                        )

                        // The PPN type field exists only when isPkp() is true; when it is absent,
                        // the other fields in the row share its width by their weights.
                        if (controller.isPkp()) {
                            WinUiTextBox(
                                label = "Tipe PPN",
                                value = controller.tipePpn,
                                onValueChange = { controller.tipePpn = it },
                                placeholder = "EXCLUDED / INCLUDED / NON_PPN",
                                modifier = Modifier.weight(1f)
                            )
                        }

                        // ── KODE PRODUKSI ──
                        WinUiTextBox(
                            label = "Kode Produksi",
                            value = controller.kodeProduksi,
                            onValueChange = { controller.kodeProduksi = it },
                            placeholder = "Kode roll / batch...",
                            modifier = Modifier.weight(1f)
                        )

                        // A zero cost is shown as an empty box so the "0" placeholder appears; a
                        // value of exactly 0.0 therefore never shows as typed digits.
                        val formattedBiaya = if (controller.biayaPerolehan == 0.0) "" else formatThousandSeparator(controller.biayaPerolehan)
                        WinUiTextBox(
                            label = "Biaya Ongkir/Masuk (Rp)",
                            value = formattedBiaya,
                            onValueChange = { s -> onBiayaChange(controller, s) },
                            placeholder = "0",
                            modifier = Modifier.weight(1f),
                            isNumeric = true
                        )
                    }

                    // ── TIPE BIAYA PEROLEHAN (muncul hanya saat biaya > 0) ──
                    if (controller.biayaPerolehan > 0.0) {
                        // This row is shown only for a positive cost; a zero or negative
                        // biayaPerolehan hides the cost type and expedisi pickers.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Options and labels are parallel lists: the code at an index belongs
                            // to the label at the same index, so reordering or adding to one list
                            // without the other mismatches the mapping.
                            val tipeBiayaOptions = listOf("CASH", "HUTANG_SUPPLIER", "HUTANG_EXPEDISI")
                            val tipeBiayaLabels = listOf("Cash (bayar langsung)", "Hutang ke Supplier", "Hutang ke Expedisi")
                            // indexOf gives -1 when tipeBiayaPerolehan is not one of the three
                            // codes (for example blank), and coerceAtLeast(0) turns that into 0,
                            // so the dropdown shows "Cash (bayar langsung)" instead of failing on
                            // index -1.
                            val tipeBiayaIdx = tipeBiayaOptions.indexOf(controller.tipeBiayaPerolehan).coerceAtLeast(0)
                            
                            // The dropdown works with labels only; onTipeBiayaChange gets both
                            // lists so a picked label can be mapped back to its code by position.
                            CustomExposedDropdown(
                                label = "Tipe Biaya Perolehan",
                                selectedOption = tipeBiayaLabels[tipeBiayaIdx],
                                options = tipeBiayaLabels,
                                onOptionSelected = { onTipeBiayaChange(tipeBiayaLabels, controller, tipeBiayaOptions, it) },
                                modifier = Modifier.weight(1f),
                                helperText = "Pilih tipe pembayaran ongkir"
                            )

                            // Options are expedisi names; the box shows an empty string until an
                            // expedisi is chosen.
                            CustomExposedDropdown(
                                label = "Pilih Expedisi",
                                selectedOption = controller.expedisiTerpilih?.nama ?: "",
                                options = controller.listExpedisi.map { it.nama },
                                onOptionSelected = { onExpedisiChange(controller, it) },
                                modifier = Modifier.weight(1f),
                                helperText = "Expedisi penagih ongkir — nama ini yang muncul di Laporan Biaya Expedisi"
                            )

                            CustomIconButton(
                                icon = Icons.Default.Search,
                                onClick = controller::openExpedisiSearch,
                                contentDescription = "Cari Expedisi",
                                tooltipText = "Cari expedisi dari master expedisi"
                            )

                            CustomIconButton(
                                icon = Icons.Default.AddCircle,
                                onClick = controller::openExpedisiAdd,
                                contentDescription = "Tambah Expedisi",
                                tooltipText = "Tambah expedisi baru jika belum ada di daftar"
                            )
                        }
                    }
                }
    }
}
