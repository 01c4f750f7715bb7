/*
 * Draws the purchase order workspace as a stateless Compose layout. Every value it shows is read
 * from StokPerSupplierUiState, and every user action goes back out through a callback, so
 * filtering, sorting, order drafts and PO changes are handled by the caller.
 * PurchaseOrderWorkspaceView places a toolbar above two columns: on the left a summary card and
 * the stock needs table, on the right the PO search, the PO item list, the total and the action
 * buttons. The needs table draws its sort buttons and headers, then emits one keyed lazy row per
 * stock line through daftarKebutuhanErpContent. Each PO line is drawn by ItemPoCard, whose
 * quantity field keeps its own text state tied to the line and its current qty.
 */
package snr.keikopos.feature.laporan.stock.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.util.Locale
import snr.keikopos.feature.laporan.stock.StokPerSupplierBaris
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.components.ErpIconButton
import snr.keikopos.ui2.components.ErpOutlinedButton
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.components.ErpSearchField
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.ui2.components.WinUiCard
import snr.keikopos.ui2.components.WinUiToggleSwitch
import snr.keikopos.ui2.theme.ErpColorPalette
import snr.keikopos.ui2.theme.rememberErpColors

// Purchase order workspace: filter toolbar on top, stock needs list on the left
// and the purchase order panel on the right.
@Composable
fun PurchaseOrderWorkspaceView(
    state: StokPerSupplierUiState,
    labelPeriode: String,
    onCariSupplierChange: (String) -> Unit,
    onOpenSupplierPicker: () -> Unit,
    onCariNamaChange: (String) -> Unit,
    onOnlyOrderChange: (Boolean) -> Unit,
    onOpenRange: () -> Unit,
    onRefresh: () -> Unit,
    onSort: (StokUrut) -> Unit,
    onOpname: (String) -> Unit,
    onAddToPo: (StokPerSupplierBaris) -> Unit,
    onEditOrder: (kunci: String, value: String) -> Unit,
    onCariPoChange: (String) -> Unit,
    onChangePoQty: (kunci: String, qty: Double) -> Unit,
    onRemovePoItem: (String) -> Unit,
    onClearPo: () -> Unit,
    onAddAllToPo: () -> Unit,
    onPrint: () -> Unit,
    onPrintThermal: () -> Unit,
    onExportExcel: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Colors come from the ERP palette. In glass style the solid canvas and surface backgrounds
    // are left off so the layers behind stay visible.
    val colors = rememberErpColors()
    val isGlass = isGlassStyle()

    Column(
        modifier = modifier
            .fillMaxSize()
            .then(if (isGlass) Modifier else Modifier.background(colors.bgCanvas)),
    ) {
        // Toolbar row: it gets the surface background only outside glass style and is padded 12dp
        // by 8dp.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (isGlass) Modifier else Modifier.background(colors.bgSurface))
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both search fields have weight 1f, so they split whatever width the fixed-size
            // buttons leave. Clearing a field sends the empty string through the same change
            // callback a keystroke would use.
            ErpSearchField(state.cariSupplier, onCariSupplierChange, "Cari supplier...", Modifier.weight(1f), onClear = { onCariSupplierChange("") })
            ErpSearchField(state.cariNama, onCariNamaChange, "Cari barang...", Modifier.weight(1f), onClear = { onCariNamaChange("") })
            ErpButton("Supplier", onClick = onOpenSupplierPicker, variant = ErpButtonVariant.SECONDARY, compact = true)
            ErpButton(labelPeriode, onClick = onOpenRange, variant = ErpButtonVariant.SECONDARY, compact = true)
            WinUiToggleSwitch(checked = state.onlyOrder, onCheckedChange = onOnlyOrderChange, label = "Hanya perlu order")
            // This counts displayRows, while the summary card counts state.rows, so the two
            // numbers can differ.
            ErpStatusPill("${state.displayRows.size} Barang", tone = ErpPillTone.INFO)
            ErpOutlinedButton("Muat ulang", onRefresh, icon = Icons.Default.Refresh, compact = true, help = "Muat ulang daftar kebutuhan stok")
            ErpOutlinedButton("Tutup", onBack, icon = Icons.Default.Close, compact = true)
        }

        // weight(1f) inside the outer Column gives this row all the height left under the toolbar,
        // so both columns below can fill it.
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The left column and the right column share the width after the 8dp gap in a 0.62 to
            // 0.38 ratio.
            Column(
                modifier = Modifier.weight(0.62f),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                RingkasanKebutuhan(state)
                // Loading is checked first, so an empty row list still shows "Memuat data..."
                // while a load is running. The empty-state hint appears only once loading has
                // finished and displayRows is empty.
                when {
                    state.isLoading -> Text("Memuat data...", modifier = Modifier.padding(12.dp), style = MaterialTheme.typography.bodySmall)
                    state.displayRows.isEmpty() -> Text(
                        "Tidak ada data. Ubah periode/supplier, atau matikan \"Hanya perlu order\".",
                        modifier = Modifier.padding(12.dp),
                        style = MaterialTheme.typography.bodySmall,
                    )
                    else -> DaftarKebutuhanErp(
                        rows = state.displayRows,
                        urut = state.urut,
                        naik = state.urutNaik,
                        onSort = onSort,
                        onOpname = onOpname,
                        onAddToPo = onAddToPo,
                        orderDraft = state.orderDraft,
                        onEditOrder = onEditOrder,
                    )
                }
            }
            Column(
                modifier = Modifier
                    .weight(0.38f)
                    .fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                WinUiCard(
                    title = "PURCHASE ORDER",
                ) {
                    // The PO search text is sent upward on each keystroke. The filtered lists and
                    // totals shown below come back already filtered in state.
                    OutlinedTextField(
                        value = state.cariPo,
                        onValueChange = onCariPoChange,
                        label = { Text("Cari item order") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Shows two pairs side by side: the filtered order list with its total, and
                    // the filtered PO list with its total. Both totals are formatted by
                    // formatRupiahID.
                    Text("Order: ${state.orderTersaring.size} total: ${state.totalOrderTersaring.formatRupiahID()} | PO: ${state.poTersaring.size} total: ${state.totalTersaring.formatRupiahID()}", style = MaterialTheme.typography.bodySmall)
                }
                // weight(1f) lets the PO list take the height left between the cards and the
                // button rows, which keeps the buttons at the bottom and lets the list scroll.
                DaftarItemPo(state.poTersaring, onChangeQty = onChangePoQty, onRemove = onRemovePoItem, modifier = Modifier.weight(1f))
                WinUiCard(
                    title = "TOTAL PO",
                ) {
                    Text("Nilai total:", style = MaterialTheme.typography.bodySmall)
                    Text(
                        state.totalTersaring.formatRupiahID(),
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold,
                    )
                    Text("${state.poTersaring.size} item order", style = MaterialTheme.typography.bodySmall)
                }
                // Bulk actions for the PO: add every line, or empty the PO. Each button has weight
                // 1f, so they split the row evenly.
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    ErpButton("Tambah Semua", onAddAllToPo, variant = ErpButtonVariant.SECONDARY, modifier = Modifier.weight(1f), compact = true)
                    ErpButton("Kosongkan", onClearPo, variant = ErpButtonVariant.DANGER, modifier = Modifier.weight(1f), compact = true)
                }
                // Output actions: show, thermal print and Excel export. Each one only calls its
                // callback.
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    ErpButton("Tampilkan", onPrint, variant = ErpButtonVariant.SECONDARY, modifier = Modifier.weight(1f), compact = true)
                    ErpButton("Cetak", onPrintThermal, variant = ErpButtonVariant.SECONDARY, modifier = Modifier.weight(1f), compact = true)
                    ErpButton("Excel", onExportExcel, variant = ErpButtonVariant.PRIMARY, modifier = Modifier.weight(1f), compact = true)
                }
            }
        }
    }
}


@Composable
private fun RingkasanKebutuhan(state: StokPerSupplierUiState) {
    // The summary counts all of state.rows, not the filtered rows. "Stok aman" is the remainder:
    // with 10 rows of which 3 need an order, it shows 3 and 7, and COUNT shows 10.
    val perluOrder = state.rows.count { it.perluOrder }
    val stokAman = state.rows.size - perluOrder
    WinUiCard(
        modifier = Modifier.fillMaxWidth(),
        title = "RINGKASAN: ${state.supplierDipilih}",
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // "Perlu order" turns to the danger tone only when its count is above zero; at zero it
            // stays neutral. "Stok aman" always uses the success tone.
            RingkasanAngka("PERLU ORDER", "$perluOrder Barang", Modifier.weight(1f), if (perluOrder > 0) ErpPillTone.DANGER else ErpPillTone.NEUTRAL)
            RingkasanAngka("STOK AMAN", "$stokAman Barang", Modifier.weight(1f), ErpPillTone.SUCCESS)
            RingkasanAngka("COUNT", state.rows.size.toString(), Modifier.weight(1f), ErpPillTone.INFO)
        }
    }
}

@Composable
private fun RingkasanAngka(
    title: String,
    value: String,
    modifier: Modifier = Modifier,
    tone: ErpPillTone = ErpPillTone.NEUTRAL,
) {
    val colors = rememberErpColors()
    // Maps each pill tone to a title color. PRIMARY and INFO both use accentPrimary. The value
    // text underneath always uses textPrimary.
    val color = when (tone) {
        ErpPillTone.NEUTRAL -> colors.textSecondary
        ErpPillTone.PRIMARY -> colors.accentPrimary
        ErpPillTone.SUCCESS -> colors.semanticSuccess
        ErpPillTone.WARNING -> colors.semanticWarning
        ErpPillTone.DANGER -> colors.semanticDanger
        ErpPillTone.INFO -> colors.accentPrimary
    }
    // Title and value are each kept to one line and end in an ellipsis when they are too long, so
    // all three cells keep the same height.
    Column(modifier) {
        Text(title, color = color, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(value, color = colors.textPrimary, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}


@Composable
private fun DaftarItemPo(
    items: List<PoItem>,
    onChangeQty: (String, Double) -> Unit,
    onRemove: (String) -> Unit,
    modifier: Modifier,
) {
    // Vertical list of PO lines. It fills the space its caller's modifier gives it and adds 8dp of
    // padding at the bottom.
    LazyColumn(
        modifier = modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        contentPadding = PaddingValues(bottom = 8.dp)
    ) {
        // Lazy list keys must be unique, so every PO item needs a distinct kunci. The key also
        // keeps each card's remembered quantity text attached to its own line when lines are added
        // or removed.
        items(
            items = items,
            key = { it.kunci },
        ) { item ->
            ItemPoCard(item = item, onChangeQty = onChangeQty, onRemove = onRemove)
        }
        // The placeholder is emitted as a separate item only when there are no PO lines, so it
        // never shows next to real items.
        if (items.isEmpty()) {
            item {
                Text(
                    "Belum ada item PO.",
                    modifier = Modifier.padding(12.dp),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

@Composable
private fun ItemPoCard(item: PoItem, onChangeQty: (String, Double) -> Unit, onRemove: (String) -> Unit) {
    val colors = rememberErpColors()

    // Picks the stock line color. An idle item gets the subtle border color. Otherwise the tag is
    // compared in upper case, so "tinggi" and "Sedang" both count and both get the success color.
    // Any other tag, including an empty one, gets the danger color.
    val color = when {
        item.isIdle -> colors.borderSubtle
        item.tagStok.uppercase() == "TINGGI" -> colors.semanticSuccess
        item.tagStok.uppercase() == "SEDANG" -> colors.semanticSuccess
        else -> colors.semanticDanger
    }

    // Each PO line is a card with two rows: the first holds name, details, subtotal and delete,
    // the second holds the right-aligned quantity controls.
    WinUiCard(modifier = Modifier.fillMaxWidth(), contentPadding = PaddingValues(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(item.namaBarang, maxLines = 1, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.Bold)
                Text(
                    "${item.supplier} | ${item.lokasi} | Stok: ${item.formatStok()}",
                    color = color,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The subtotal is read straight from the item and is not computed here.
            Text(item.subtotal.formatRupiahID(), fontWeight = FontWeight.Bold)
            // Delete sends only the line's kunci. Removing the line from the list is left to the
            // caller.
            ErpIconButton(Icons.Default.Delete, "Hapus item PO", danger = true, onClick = { onRemove(item.kunci) })
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Spacer(Modifier.weight(1f))
            // Formats qty without a trailing ".0" or scientific notation. For example, 2.0 becomes
            // "2", 2.5 stays "2.5", and 10.0 becomes "10" instead of "1E+1", because toPlainString
            // undoes the exponent that stripTrailingZeros produces.
            val qtyLabel = remember(item.qty) { item.qty.toBigDecimal().stripTrailingZeros().toPlainString() }
            // Sends the current qty minus one. The new value comes back as item.qty, and that
            // change re-creates the text field's state.
            ErpIconButton(Icons.Default.Remove, "Kurangi qty", onClick = {
                onChangeQty(item.kunci, item.qty - 1)
            })
            // The text is re-created whenever the line (kunci) or item.qty changes, so the +/- buttons or
            // an outside update overwrite what is being typed. Text that parses to the current qty
            // (for example "1." while qty is 1.0) keeps the key unchanged, so the partial input
            // stays. "2,5" sends 2.5, and the field then re-reads as "2.5".
            var qty by remember(item.kunci, item.qty) { mutableStateOf(qtyLabel) }
            // Typed text keeps only digits, '.' and ','; "1a2" becomes "12". The cleaned text is
            // always shown, but onChangeQty is called only when it parses. An empty field or
            // "1.2.3" stays on screen with the qty unchanged.
            OutlinedTextField(
                value = qty,
                onValueChange = {
                    val cleaned = it.filter { char -> char.isDigit() || char == '.' || char == ',' }
                    qty = cleaned
                    cleaned.replace(",", ".").toDoubleOrNull()?.let { value -> onChangeQty(item.kunci, value) }
                },
                singleLine = true,
                label = { Text("Qty") },
                modifier = Modifier.width(92.dp),
            )
            // Sends the current qty plus one, using the same path back through item.qty as the
            // minus button.
            ErpIconButton(Icons.Default.Add, "Tambah qty", onClick = {
                onChangeQty(item.kunci, item.qty + 1)
            })
        }
    }
}

// The stock table: the sort buttons, the column headers and the lazy list of rows.
@Composable
private fun DaftarKebutuhanErp(
    rows: List<StokPerSupplierBaris>,
    urut: StokUrut,
    naik: Boolean,
    onSort: (StokUrut) -> Unit,
    onOpname: (String) -> Unit,
    onAddToPo: (StokPerSupplierBaris) -> Unit,
    orderDraft: Map<String, String>,
    onEditOrder: (String, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = rememberErpColors()
    // The table has three parts: a sort bar that scrolls sideways, a fixed header row, and a lazy
    // list that fills the rest of the height.
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Pilihan pengurutan (klik untuk urut).
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A muted "Urut:" label sits at the start of the sort bar, before the column buttons.
            Text(
                "Urut:",
                style = MaterialTheme.typography.labelSmall,
                color = colors.textMuted,
            )
            // One button per StokUrut entry, in declaration order. Only the active column gets the
            // primary variant and an arrow: ▲ when naik is true, ▼ otherwise. A click reports only
            // the column, so the caller decides whether to flip the direction.
            StokUrut.entries.forEach { kolom ->
                val aktif = kolom == urut
                val label = if (aktif) {
                    kolom.label + if (naik) " ▲" else " ▼"
                } else {
                    kolom.label
                }
                ErpButton(
                    label = label,
                    onClick = { onSort(kolom) },
                    variant = if (aktif) ErpButtonVariant.PRIMARY else ErpButtonVariant.SECONDARY,
                    compact = true,
                )
            }
        }

        // Header weights are 0.9, 2.4, 0.8, 0.8, 1.1 and 1.3, followed by a fixed 64dp spacer. Row
        // cells line up under these headers only if they use the same weights and leave the same
        // trailing width.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Text columns are left-aligned and numeric columns are right-aligned (kanan = true).
            TabelKepala("KODE", 0.9f, colors.textMuted, kanan = false)
            TabelKepala("NAMA BARANG", 2.4f, colors.textMuted, kanan = false)
            TabelKepala("STOK", 0.8f, colors.textMuted, kanan = true)
            TabelKepala("TERJUAL", 0.8f, colors.textMuted, kanan = true)
            TabelKepala("ORDER", 1.1f, colors.textMuted, kanan = true)
            TabelKepala("NILAI ORDER", 1.3f, colors.textMuted, kanan = true)
            Spacer(Modifier.width(64.dp))
        }

        // The list fills the space below the sort bar and the headers, with 2dp between rows.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // The lazy list receiver (this) is passed on as an explicit scope parameter for the
            // row-emitting helper.
            daftarKebutuhanErpContent(rows, colors, orderDraft, onEditOrder, onOpname, onAddToPo, this)
        }
    }
}

/** The rows of the needs list; a row's order draft goes by its code and location (kunci), its opname by code and location ("kode|lokasi"). */
private fun daftarKebutuhanErpContent(
    rows: List<StokPerSupplierBaris>,
    colors: ErpColorPalette,
    orderDraft: Map<String, String>,
    onEditOrder: (String, String) -> Unit,
    onOpname: (String) -> Unit,
    onAddToPo: (StokPerSupplierBaris) -> Unit,
    scope: LazyListScope,
) {
    // The row key and the opname argument are built the same way; kode "A01" with lokasi "GUDANG"
    // gives "A01|GUDANG". Two rows with the same code and location would produce duplicate lazy
    // keys. Order edits are passed on with the row's kunci instead.
    scope.items(rows.size, key = { rows[it].kode + "|" + rows[it].lokasi }) { i ->
        DaftarKebutuhanErpItemContent(i, rows, colors, orderDraft, { r, v -> onEditOrder(r.kunci, v) }, { onOpname(it.kode + "|" + it.lokasi) }, onAddToPo)
    }
}

// ---- Tabel daftar kebutuhan -------------------------------------------------

@Composable
private fun RowScope.TabelKepala(teks: String, bobot: Float, warna: Color, kanan: Boolean = false) {
    // Header cell: its weight sets its share of the row, it uses extra-bold small label text, and
    // kanan aligns it to the end.
    Text(teks, modifier = Modifier.weight(bobot), color = warna, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.ExtraBold, textAlign = if (kanan) TextAlign.End else TextAlign.Start)
}

/**
 * Body cell counterpart of TabelKepala. It is internal, so other files in the module can reuse it.
 */
@Composable
internal fun RowScope.TabelSel(teks: String, bobot: Float, warna: Color, kanan: Boolean = false) {
    // Unlike the header, a body cell is kept to one line and ends in an ellipsis, so long values
    // never make a row taller.
    Text(teks, modifier = Modifier.weight(bobot), color = warna, style = MaterialTheme.typography.labelSmall, textAlign = if (kanan) TextAlign.End else TextAlign.Start, maxLines = 1, overflow = TextOverflow.Ellipsis)
}
