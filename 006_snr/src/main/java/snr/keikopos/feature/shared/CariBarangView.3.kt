package snr.keikopos.feature.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs
import kotlin.ranges.coerceIn
import snr.keikopos.feature.shared.controller.CariBarangController
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.StockPerLokasi
import snr.keikopos.theme.isianLembut
import snr.keikopos.theme.isianTegas

// Isi kartu satu hasil pencarian barang: nama, kode, stok, harga, supplier,
// serta input qty/harga saat item dipilih di multi-select.
@Composable
private fun kartuBarangItemContent(
    controller: CariBarangController,
    item: v_BarangModel,
    canMultiSelect: Boolean,
    isMultiSelected: Boolean,
    showHargaInput: Boolean,
    flexiblePrice: Boolean,
    showHPP: Boolean,
    tampilkanStokPencarian: Boolean,
    stokList: List<StockPerLokasi>,
    totalStok: Double,
    currentLokasi: String,
    hargaLabel: String
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
    ) {
        // Main content
        Column(
            modifier = Modifier.padding(start = 12.dp, top = 6.dp, end = 12.dp, bottom = 6.dp)
        ) {
            // Top row: checkbox, nama barang, dan info di kanan
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Checkbox multiselect di kiri nama barang
                if (canMultiSelect) {
                    // The new checked state goes to checkedChanged. This composable holds no
                    // selection state of its own.
                    Checkbox(checked = isMultiSelected, onCheckedChange = { checkedChanged(controller, item, it) })
                    Spacer(Modifier.width(4.dp))
                }

                // A null name shows as empty text. weight(1f) with one ellipsized line keeps the
                // right-hand info surface from being pushed off.
                Text(item.nama ?: "", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium, overflow = TextOverflow.Ellipsis, maxLines = 1)

                Surface(
                    color = MaterialTheme.colorScheme.primary.isianLembut(),
                    shape = RoundedCornerShape(8.dp)
                ) {
                    itemContent(item)
                }
            }

            Spacer(Modifier.height(6.dp))

            // Badge row: sekunder info
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Indent agar badge sejajar dengan nama barang (setelah checkbox)
                if (canMultiSelect) {
                    // This indent applies only when the checkbox column is present. The same 36.dp
                    // is repeated in every detail row, so change them together.
                    Spacer(Modifier.width(36.dp))
                }

                snr.keikopos.global.BadgeBox(item.kode, MaterialTheme.colorScheme.onSurface, maxLines = 1)

                // Null and blank units are skipped. The ?: "" only satisfies the non-null
                // parameter.
                if (!item.satuan.isNullOrBlank()) {
                    snr.keikopos.global.BadgeBox(item.satuan ?: "", MaterialTheme.colorScheme.secondary, maxLines = 1)
                }
                // Berat badge (only when item has weight)
                val beratSatuan = item.beratSatuan
                // Null, zero and negative weights hide the badge.
                if (beratSatuan != null && beratSatuan > 0.0) {
                    snr.keikopos.global.BadgeBox(
                        "Berat: ${beratSatuan.toString().removeSuffix(".0")} kg",
                        MaterialTheme.colorScheme.tertiary,
                        sizeSp = 11.sp,
                        maxLines = 1
                    )
                }

                // Spacer → menekan badge HPP & stok ke kanan
                Spacer(Modifier.weight(1f))

                // HPP badge (hanya jika showHPP true)
                if (showHPP) {
                    snr.keikopos.global.BadgeBox(
                        "H: ${formatThousandSeparator(item.hpp ?: 0.0)}",
                        MaterialTheme.colorScheme.outline,
                        sizeSp = 11.sp,
                        maxLines = 1
                    )
                }

                // Stok info di kanan
                if (tampilkanStokPencarian) {
                    // Rasio stok untuk bar
                    val maxStok = stokList.maxOfOrNull { it.stok } ?: 0.0
                    // The bar compares totalStok with the largest single-location stock, clamped
                    // to 0..1. With locations at 10 and 30 and a total of 40, the ratio is 40 / 30
                    // ≈ 1.33, clamped to 1.0, so the bar is full. A total of 15 against a largest
                    // of 30 gives 0.5. An empty list or a largest value of 0 or less gives 0.0,
                    // which avoids dividing by zero.
                    val stokRatio = if (maxStok > 0) (totalStok / maxStok).coerceIn(0.0, 1.0) else 0.0

                    Column(
                        horizontalAlignment = Alignment.End,
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        // Badge stok per lokasi
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            // Total badge saat multi-lokasi
                            if (stokList.size > 1) {
                                // The Σ total appears only with two or more location entries. With
                                // one entry it would repeat that location's own badge.
                                snr.keikopos.global.BadgeBox(
                                    "Σ${formatThousandSeparator(totalStok)}",
                                    MaterialTheme.colorScheme.outline,
                                    sizeSp = 11.sp,
                                    maxLines = 1
                                )
                            }

                            // Stok lokasi lain (non-aktif)
                            stokList.filter { it.lokasi != currentLokasi }.forEach { stok ->
                                val teks = "${stok.lokasi}:${formatThousandSeparator(stok.stok)}"
                                // Zero or negative stock is coloured as an error.
                                val bcolor = if (stok.stok <= 0.0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.tertiary
                                snr.keikopos.global.BadgeBox(teks, bcolor, sizeSp = 11.sp, maxLines = 1)
                            }

                            // Stok lokasi aktif (paling kanan, lebih bold)
                            stokList.firstOrNull { it.lokasi == currentLokasi }?.let { stok ->
                                val teks = "${stok.lokasi}:${formatThousandSeparator(stok.stok)}"
                                val bcolor = if (stok.stok <= 0.0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.tertiary
                                snr.keikopos.global.BadgeBox(
                                    teks,
                                    bcolor,
                                    fontWeight = FontWeight.ExtraBold,
                                    sizeSp = 11.sp,
                                    maxLines = 1
                                )
                            }
                        }

                        // Visual stok bar
                        if (totalStok > 0) {
                            // The bar is drawn only for a positive total, so zero or negative
                            // stock shows badges but no bar.
                            Box(
                                modifier = Modifier
                                    .width(80.dp)
                                    .height(4.dp)
                                    .clip(RoundedCornerShape(2.dp))
                                    .background(MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.3f))
                            ) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxHeight()
                                        .fillMaxWidth(stokRatio.toFloat())
                                        .clip(RoundedCornerShape(2.dp))
                                        .background(
                                            when {
                                                // Thresholds are strict. A ratio of exactly 0.6 is
                                                // tertiary, and exactly 0.3 or below is error.
                                                stokRatio > 0.6 -> MaterialTheme.colorScheme.primary
                                                stokRatio > 0.3 -> MaterialTheme.colorScheme.tertiary
                                                else -> MaterialTheme.colorScheme.error
                                            }
                                        )
                                )
                            }
                        }
                    }
                }
            }

            // Rincian varian (stok per varian)
            val varianRincian = controller.varianStockMap[item.kode]
            // A missing or empty entry for this kode hides the varian row.
            if (!varianRincian.isNullOrEmpty()) {
                Row(
                    modifier = Modifier.padding(top = 4.dp).fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    if (canMultiSelect) {
                        Spacer(Modifier.width(36.dp))
                    }
                    Text(
                        "Varian:",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.outline
                    )
                    // Each entry is shown as "name: stock".
                    varianRincian.forEach { (varianNama, stokVarian) ->
                        snr.keikopos.global.BadgeBox(
                            "$varianNama: ${formatThousandSeparator(stokVarian)}",
                            MaterialTheme.colorScheme.tertiary.isianTegas(),
                            sizeSp = 11.sp
                        )
                    }
                }
            }

            // Rincian batch (stok per batch)
            val batchRincian = controller.batchStockMap[item.kode]
            // A missing or empty entry for this kode hides the batch row.
            if (!batchRincian.isNullOrEmpty()) {
                Row(
                    modifier = Modifier.padding(top = 4.dp).fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    if (canMultiSelect) {
                        Spacer(Modifier.width(36.dp))
                    }
                    Text(
                        "Batch:",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.outline
                    )
                    // Each batch entry destructures into name, location and stock, in that order.
                    batchRincian.forEach { (batchNama, lokasiNama, stokBatch) ->
                        val label = buildString {
                            append(batchNama)
                            // The location suffix is added only when present, giving "A @X" or
                            // just "A".
                            if (lokasiNama != null) append(" @$lokasiNama")
                        }
                        snr.keikopos.global.BadgeBox(
                            "$label: ${formatThousandSeparator(stokBatch)}",
                            MaterialTheme.colorScheme.secondary.isianTegas(),
                            sizeSp = 11.sp
                        )
                    }
                }
            }

            // Rincian unit tersedia
            val unitInfo = controller.unitStockMap[item.kode]
            // The row appears only when the count in first is positive. second is shown formatted
            // in parentheses.
            if (unitInfo != null && unitInfo.first > 0) {
                Row(
                    modifier = Modifier.padding(top = 4.dp).fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    if (canMultiSelect) {
                        Spacer(Modifier.width(36.dp))
                    }
                    Text(
                        "Unit:",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.outline
                    )
                    snr.keikopos.global.BadgeBox(
                        "${unitInfo.first} unit (${formatThousandSeparator(unitInfo.second)})",
                        MaterialTheme.colorScheme.tertiary.isianTegas(),
                        sizeSp = 11.sp
                    )
                }
            }

            // Rincian harga khusus customer (skip yang == harga default)
            val hargaCustomer = controller.hargaCustomerMap[item.kode]
                ?.filter { (_, hVal) -> hVal > 0.0 && hVal != (item.harga ?: 0.0) }
            if (!hargaCustomer.isNullOrEmpty()) {
                Row(
                    modifier = Modifier.padding(top = 4.dp).fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    if (canMultiSelect) {
                        Spacer(Modifier.width(36.dp))
                    }
                    Text(
                        "Harga: " + hargaCustomer.joinToString("  ·  ") { (label, hVal) ->
                            "$label: ${formatThousandSeparator(hVal)}"
                        },
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.weight(1f),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }

            // Supplier barang ini — hanya tampil kalau namanya tersedia
            val supplierNama = item.supplier?.let { controller.supplierMap[it] }
            if (!supplierNama.isNullOrBlank()) {
                Row(
                    modifier = Modifier.padding(top = 4.dp).fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    if (canMultiSelect) {
                        Spacer(Modifier.width(36.dp))
                    }
                    Text(
                        "Supplier:",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.outline
                    )
                    snr.keikopos.global.BadgeBox(
                        supplierNama,
                        MaterialTheme.colorScheme.primary,
                        sizeSp = 11.sp,
                        maxLines = 1,
                        helpText = "Supplier barang ini — diisi otomatis dari transaksi pembelian terakhir."
                    )
                }
            }

            // Input qty + tombol preset (hanya saat item dipilih di multi-select)
            if (canMultiSelect && isMultiSelected) {
                // An item that is not yet in selectedItems starts at qty 1.0.
                val currentQty = controller.selectedItems[item.kode]?.second ?: 1.0
                // The text is seeded once per item.kode and is not re-seeded when the controller's
                // qty changes. That is why the change and preset handlers receive qtyText. The
                // seed truncates, so 2.5 shows as "2".
                val qtyText = remember(item.kode) { mutableStateOf(currentQty.toLong().toString()) }

                Row(
                    modifier = Modifier.padding(top = 8.dp).fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // This indent is unconditional because the block runs only when canMultiSelect
                    // is true.
                    Spacer(Modifier.width(36.dp))
                    CustomInput(
                        qtyValue(qtyText),
                        { onQtyChange(controller, item, qtyText, it) },
                        "Qty",
                        Modifier.width(100.dp),
                        13,
                        placeholder = "Qty",
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        helpText = "Masukkan jumlah barang",
                        singleLine = true
                    )
                    // The preset buttons are labelled with whole numbers, and each click passes
                    // the Double value q.
                    listOf(3.0, 6.0, 12.0, 24.0, 48.0).forEach { q ->
                        CustomOutlinedButton(
                            q.toLong().toString(),
                            { onPresetClick(q, controller, item, qtyText) },
                            Modifier.padding(top = 2.dp),
                            contentColor = if (currentQty == q) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurface,
                            containerColor = if (currentQty == q) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface,
                            compact = true
                        )
                    }
                }

                // Input harga per item
                if (showHargaInput) {
                    // The price falls back from the chosen price, to item.harga, to 0.0.
                    val currentPrice = controller.selectedPrices[item.kode] ?: item.harga ?: 0.0
                    val hargaText = remember(item.kode) {
                        // A price of zero or less shows an empty field instead of "0". Decimals
                        // are truncated, so 15000.75 shows as "15000".
                        mutableStateOf(if (currentPrice > 0.0) currentPrice.toLong().toString() else "")
                    }
                    // Pilihan harga: standard + harga customer yang berbeda
                    val flexibleOptions = remember(item.kode) {
                        buildList {
                            val standard = item.harga ?: 0.0
                            if (standard > 0.0) {
                                add("Standard — ${formatThousandSeparator(standard)}" to standard)
                            }
                            controller.hargaCustomerMap[item.kode]?.forEach { (label, h) ->
                                if (h > 0.0 && h != standard) {
                                    add("$label — ${formatThousandSeparator(h)}" to h)
                                }
                            }
                        }
                    }
                    // With no positive standard price and no distinct customer price, the list is
                    // empty and the free text input is used even when flexiblePrice is on.
                    val useFlexibleDropdown = flexiblePrice && flexibleOptions.isNotEmpty()

                    Row(
                        modifier = Modifier.padding(top = 8.dp).fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Spacer(Modifier.width(36.dp))
                        if (useFlexibleDropdown) {
                            // Prices match within 0.01 to tolerate Double rounding. A currentPrice
                            // that is not among the options leaves the label empty.
                            val selectedLabel = flexibleOptions.firstOrNull { abs(it.second - currentPrice) < 0.01 }?.first ?: ""
                            CustomExposedDropdown(
                                selectedLabel,
                                hargaLabel,
                                flexibleOptions.map { it.first },
                                { onFlexibleSelect(flexibleOptions, controller, item, hargaText, it) },
                                Modifier.width(220.dp),
                                textSize = 14,
                                helpText = "Pilih harga untuk item ini (Flexible ON)"
                            )
                        } else {
                            // Free input is used when the dropdown is off or has no options.
                            CustomInput(
                                hargaValue(hargaText),
                                { onHargaChange(controller, item, hargaText, it) },
                                hargaLabel,
                                Modifier.width(160.dp),
                                14,
                                placeholder = "Harga",
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                readOnly = false,
                                helpText = "Ubah harga item ini (setting Izinkan Ubah Harga Jual aktif)",
                                singleLine = true
                            )
                        }
                    }
                }
            }
        }
    }
}
