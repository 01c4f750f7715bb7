package snr.keikopos.feature.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlin.collections.buildList

import snr.keikopos.feature.shared.controller.CariBarangController
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.StockPerLokasi
import snr.keikopos.ui2.components.ErpBadge
import snr.keikopos.ui2.components.ErpTextField
import snr.keikopos.ui2.components.WinUiButton
import snr.keikopos.ui2.theme.erpTabularTextStyle
import snr.keikopos.ui2.theme.rememberErpColors

@Composable
private fun BarisBarangErp(
    item: v_BarangModel,
    isSelected: Boolean,
    controller: CariBarangController,
    multiSelectEnabled: Boolean,
    showHPP: Boolean,
    currentLokasi: String,
    tampilkanStokPencarian: Boolean,
    showHargaInput: Boolean,
    hargaLabel: String,
    flexiblePrice: Boolean,
    onPilihItem: (v_BarangModel) -> Unit,
) {
    val c = rememberErpColors()
    val isMultiSelected = controller.selectedItems.containsKey(item.kode)
    val unitInfo = controller.unitStockMap[item.kode]
    val hasUnits = unitInfo != null && unitInfo.first > 0
    val varianList = controller.varianStockMap[item.kode]
    val hasVariants = varianList?.isNotEmpty() == true
    // Items that have unit stock or variants never get a checkbox. Clicking them always goes
    // through onPilihItem, even when multi-select is on.
    val canMultiSelect = multiSelectEnabled && !hasUnits && !hasVariants
    val stokList: List<StockPerLokasi> = controller.stockMap[item.kode].orEmpty()
    val totalStok = stokList.sumOf { it.stok }
    val currentStok = stokList.find { it.lokasi == currentLokasi }?.stok
    // With a location set, only that location's stock counts, and a missing entry counts as 0.
    // With a blank location, the total across all locations counts. Example: A=5 and B=0 with
    // currentLokasi "B" gives a red edge even though the total is 5.
    val hasStok = if (currentLokasi.isNotBlank()) (currentStok ?: 0.0) > 0 else totalStok > 0
    val edgeColor = if (hasStok) c.semanticSuccess else c.semanticDanger
    val barisAktif = isSelected || (canMultiSelect && isMultiSelected)

    Column(modifier = Modifier.fillMaxWidth()) {
        // ── Header baris: checkbox + nama + harga ─────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .drawWithContent {
                    // The content is drawn first so the 6 px strip is painted on top of the
                    // selected background. The size is in pixels, not dp, and the 11.dp start
                    // padding keeps text clear of it.
                    drawContent()
                    drawRect(
                        color = edgeColor,
                        topLeft = Offset.Zero,
                        size = Size(6f, size.height),
                    )
                }
                .background(if (barisAktif) c.bgSelected else Color.Transparent)
                .clickable {
                    // A multi-select row toggles its selection in place. Any other row picks the
                    // item immediately.
                    if (canMultiSelect) {
                        if (controller.selectedItems.containsKey(item.kode)) {
                            controller.hapusPilihan(item.kode)
                        } else {
                            // Newly checked items always start at quantity 1.
                            controller.tambahPilihan(item, 1.0)
                        }
                    } else {
                        onPilihItem(item)
                    }
                }
                .padding(start = 11.dp, end = 12.dp, top = 6.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (canMultiSelect) {
                Checkbox(
                    checked = isMultiSelected,
                    onCheckedChange = { checked ->
                        if (checked) controller.tambahPilihan(item, 1.0)
                        else controller.hapusPilihan(item.kode)
                    },
                    colors = CheckboxDefaults.colors(
                        checkedColor = c.accentPrimary,
                        uncheckedColor = c.borderStrong,
                        checkmarkColor = c.accentOnPrimary,
                    ),
                )
            }

            Column(modifier = Modifier.weight(1f)) {
                // ── Baris utama ──────────────────────────────────────────
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(
                        item.nama ?: "",
                        modifier = Modifier.weight(1f),
                        color = c.textPrimary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodyMedium.copy(fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold),
                    )
                    Text(
                        "Rp ${formatThousandSeparator(item.harga ?: 0.0)}",
                        color = c.textPrimary,
                        maxLines = 1,
                        style = erpTabularTextStyle(MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)),
                    )
                }

                // ── Row badges + stok ────────────────────────────────────
                Row(
                    modifier = Modifier.padding(top = 3.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    ErpBadge(item.kode, c.textSecondary)
                    if (!item.satuan.isNullOrBlank()) {
                        ErpBadge(item.satuan ?: "", c.accentPrimary)
                    }
                    // Weight is shown only when positive. Removing ".0" turns 2.0 into "2" and
                    // leaves 2.5 as "2.5".
                    item.beratSatuan?.takeIf { it > 0 }?.let { berat ->
                        ErpBadge("${berat.toString().removeSuffix(".0")} kg", c.textMuted)
                    }
                    if (showHPP) {
                        ErpBadge("HPP ${formatThousandSeparator(item.hpp ?: 0.0)}", c.semanticWarning)
                    }
                    val supNama = item.supplier?.let { controller.supplierMap[it] }
                    if (!supNama.isNullOrBlank()) ErpBadge(supNama, c.textMuted)
                    Spacer(Modifier.weight(1f))
                    if (tampilkanStokPencarian) {
                        // The sum badge only appears when stock is split over more than one
                        // location.
                        if (stokList.size > 1) {
                            ErpBadge("Σ ${formatThousandSeparator(totalStok)}", if (totalStok > 0) c.semanticSuccess else c.semanticDanger)
                        }
                        // Other locations come first as plain badges. The current location is
                        // shown last in bold so it stands out.
                        stokList.filter { it.lokasi != currentLokasi }.forEach { stok ->
                            ErpBadge(
                                "${stok.lokasi}:${formatThousandSeparator(stok.stok)}",
                                if (stok.stok <= 0) c.semanticDanger else c.textSecondary,
                            )
                        }
                        stokList.find { it.lokasi == currentLokasi }?.let { stok ->
                            Text(
                                "${stok.lokasi}:${formatThousandSeparator(stok.stok)}",
                                color = if (stok.stok <= 0) c.semanticDanger else c.semanticSuccess,
                                maxLines = 1,
                                style = erpTabularTextStyle(MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold)),
                            )
                        }
                    }
                }

                // ── Detail identitas (varian/batch/unit/harga) ───────────
                val keteranganIdentitas = buildList {
                    if (varianList?.isNotEmpty() == true) {
                        add("Varian " + varianList.joinToString(" · ") { "${it.first}=${it.second.formatThousandSeparator()}" })
                    }
                    val batchList = controller.batchStockMap[item.kode]
                    if (batchList?.isNotEmpty() == true) {
                        add("Batch " + batchList.joinToString(" · ") { "${it.first}=${formatThousandSeparator(it.second)}" })
                    }
                    if (unitInfo != null && unitInfo.first > 0) {
                        add("Unit ${unitInfo.first} (${unitInfo.second.formatThousandSeparator()})")
                    }
                    val hargaList = controller.hargaCustomerMap[item.kode]
                        ?.filter { it.second > 0 && it.second != (item.harga ?: 0.0) }
                    if (hargaList?.isNotEmpty() == true) {
                        add("Harga " + hargaList.joinToString(" · ") { "${it.first}=${formatThousandSeparator(it.second)}" })
                    }
                }
                if (keteranganIdentitas.isNotEmpty()) {
                    Text(
                        keteranganIdentitas.joinToString("   |   "),
                        modifier = Modifier
                            .padding(top = 2.dp)
                            .fillMaxWidth(),
                        color = c.textMuted,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }

            }
        }

        // ── Row input qty & harga (hanya saat dicentang) ─────────────────
        if (canMultiSelect && isMultiSelected) {
            // The quantity is truncated for display, so 2.5 shows as "2".
            val currentQty = controller.selectedItems[item.kode]?.second ?: 1.0
            // Keyed on item.kode, so the text survives recomposition. It is only rewritten by
            // typing or by the preset buttons, not by other changes to the controller.
            var qtyText by remember(item.kode) {
                mutableStateOf(currentQty.toLong().toString())
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(c.bgElevated)
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                ErpTextField(
                    value = qtyText,
                    onValueChange = { input ->
                        qtyText = input.filter { it.isDigit() || it == '.' }
                        if (qtyText.isNotEmpty()) {
                            // Text that does not parse, such as "." or "1.2.", falls back to a
                            // quantity of 1.
                            controller.updateQuantity(item.kode, qtyText.toDoubleOrNull() ?: 1.0)
                        }
                    },
                    label = "Qty",
                    modifier = Modifier.width(104.dp),
                    placeholder = "Qty",
                    singleLine = true,
                )
                // A preset is highlighted only when the stored quantity equals it exactly.
                listOf(3.0, 6.0, 12.0, 24.0, 48.0).forEach { q ->
                    WinUiButton(
                        text = q.toLong().toString(),
                        selected = currentQty == q,
                        onClick = {
                            qtyText = q.toLong().toString()
                            controller.updateQuantity(item.kode, q)
                        },
                    )
                }

                if (showHargaInput) {
                    // The price falls back from the chosen price to the item's standard price,
                    // then to 0.
                    val currentPrice = controller.selectedPrices[item.kode] ?: (item.harga ?: 0.0)
                    var hargaText by remember(item.kode) {
                        // A zero price shows an empty field so the placeholder appears instead of
                        // "0".
                        mutableStateOf(if (currentPrice > 0) currentPrice.toLong().toString() else "")
                    }
                    // Built once per item.kode. Later changes to hargaCustomerMap for the same
                    // item are not picked up.
                    val flexibleOptions = remember(item.kode) {
                        buildList {
                            val standard = item.harga ?: 0.0
                            // The standard price is offered only when positive. Customer tiers
                            // equal to it are skipped so no price is listed twice.
                            if (standard > 0.0) add("Standard — ${standard.formatThousandSeparator()}" to standard)
                            controller.hargaCustomerMap[item.kode]?.forEach { (namaTier, harga) ->
                                if (harga > 0.0 && harga != standard) {
                                    add("$namaTier — ${harga.formatThousandSeparator()}" to harga)
                                }
                            }
                        }
                    }
                    Spacer(Modifier.weight(1f))
                    // The dropdown is used only when flexible pricing is on and there is at least
                    // one positive price. Otherwise a free price field is shown.
                    if (flexiblePrice && flexibleOptions.isNotEmpty()) {
                        // Matching uses a 0.01 tolerance so floating-point prices still find their
                        // label. No match leaves the dropdown showing its placeholder.
                        val selectedLabel = flexibleOptions.firstOrNull { (_, harga) ->
                            kotlin.math.abs(harga - currentPrice) < 0.01
                        }?.first.orEmpty()
                        Box(
                            modifier = Modifier.width(220.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            CustomExposedDropdown(
                                value = selectedLabel,
                                label = hargaLabel,
                                placeholder = "Pilih harga untuk item ini (Flexible ON)",
                                options = flexibleOptions.map { it.first },
                                onSelected = { pilihan ->
                                    flexibleOptions.firstOrNull { it.first == pilihan }?.let { (_, harga) ->
                                        hargaText = harga.toLong().toString()
                                        // hargaText is kept in step so the value is consistent if
                                        // the layout switches back to the text field.
                                        controller.updatePrice(item.kode, harga)
                                    }
                                },
                                fontSize = 13,
                            )
                        }
                    } else {
                        ErpTextField(
                            value = hargaText,
                            onValueChange = { input ->
                                hargaText = input.filter { it.isDigit() || it == '.' }
                                if (hargaText.isNotEmpty()) {
                                    // Text that does not parse, such as ".", sets the price to 0.
                                    controller.updatePrice(item.kode, hargaText.toDoubleOrNull() ?: 0.0)
                                }
                            },
                            label = hargaLabel,
                            modifier = Modifier.width(150.dp),
                            placeholder = "0",
                            singleLine = true,
                        )
                    }
                }

            }
        }
        HorizontalDivider(thickness = 1.dp, color = c.borderSubtle)
    }
}
