/*
 * Renders the item search screen in two layouts: a desktop one (CariBarangViewErp with its rows)
 * and a compact card one, with CariBarangView choosing between them. Both layouts read the same
 * CariBarangController state and change it through the controller's methods. That state covers the
 * current page of barangList, selectedIndex, selectedItems and selectedPrices, plus the stock,
 * variant, batch, unit, customer-price and supplier maps keyed by item kode. Keyboard focus moves
 * between the search field and the list through the caller's two FocusRequesters, and the caller's
 * LazyListState is scrolled to follow the highlight. A single pick leaves through onPilihItem,
 * while multi-select keeps quantities and prices in the controller until onSubmitMulti.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.collections.buildList
import kotlin.math.abs
import kotlin.ranges.coerceIn
import kotlinx.coroutines.launch
import snr.keikopos.feature.shared.controller.CariBarangController
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.isEnterFisik
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.StockPerLokasi
import snr.keikopos.theme.isianLembut
import snr.keikopos.theme.isianTegas
import snr.keikopos.theme.teksRedup
import snr.keikopos.ui2.components.ErpBadge
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.components.ErpSearchField
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.ui2.components.ErpTextField
import snr.keikopos.ui2.components.WinUiButton
import snr.keikopos.ui2.theme.erpTabularTextStyle
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.ui2.theme.rememberWinUiGlassPalette

/**
 * Desktop layout of the search screen: header, a search row with counts, an optional tipe filter,
 * the paged result list and, in multi-select, a submit button. The focus requesters and list state
 * come from the caller and this function drives them: focusList receives focus after Enter, and
 * listState scrolls whenever the highlight moves.
 */
@Composable
fun CariBarangViewErp(
    controller              : CariBarangController,
    focusSearch             : FocusRequester,
    focusList               : FocusRequester,
    listState               : androidx.compose.foundation.lazy.LazyListState,
    multiSelectEnabled      : Boolean,
    showHPP                 : Boolean,
    currentLokasi           : String,
    tampilkanStokPencarian  : Boolean,
    showHargaInput          : Boolean,
    hargaLabel              : String,
    flexiblePrice           : Boolean,
    multiSelectSubmitLabel  : String,
    onTutup                 : () -> Unit,
    onPilihItem             : (v_BarangModel) -> Unit,
    onSubmitMulti           : () -> Unit,
    modifier                : Modifier = Modifier
) {
    // Colours and the glass flag are read on each composition. When isGlass is true, the panels
    // take the glass palette and the canvas background is left off, so whatever is behind the
    // screen shows through.
    val colors = rememberErpColors()
    val isGlass = isGlassStyle()
    val glass = rememberWinUiGlassPalette()
    val scope           = rememberCoroutineScope()
    // The key handlers, the empty check and the list below all use this same reference, so bounds
    // checks and lookups agree within one composition.
    val barangList      = controller.barangList

    // Auto-scroll saat selectedIndex berubah
    LaunchedEffect(controller.selectedIndex) {
        // Keyed on selectedIndex, so each change restarts the effect and cancels any scroll still
        // running. A highlight of -1 or an empty list skips the scroll, which would otherwise
        // target a row that does not exist.
        if (controller.selectedIndex >= 0 && barangList.isNotEmpty())
            listState.animateScrollToItem(controller.selectedIndex)
    }

    // The field shows the live input text. This can differ from controller.searchTerm, which only
    // takes the input when onSearch copies it in.
    val selectedSearchText = controller.searchInput.text

    Column(
        modifier = modifier
            .fillMaxSize()
            .imePadding()
            .then(if (!isGlass) Modifier.background(colors.bgCanvas) else Modifier)
            .pointerInput(Unit) {
                // The drag total lives inside a pointerInput keyed on Unit, so the detector is set
                // up once and keeps running across recompositions. The total is reset at each drag
                // start and summed from horizontal movement. A leftward total below -100 px at
                // release closes the screen. Example: drags of -40, -35 and -30 sum to -105 and
                // close it, while -90 does not.
                var delta = 0f
                detectHorizontalDragGestures(
                    onDragStart = { delta = 0f },
                    onDragEnd   = { if (delta < -100f) onTutup() },
                    onHorizontalDrag = { _, dragAmount -> delta += dragAmount }
                )
            },
        verticalArrangement   = Arrangement.Top,
        horizontalAlignment   = Alignment.Start
    ) {
        Box(modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) {
            LocalHeaderSection(
                title = if (multiSelectEnabled) "Pilih Barang (Multi)" else "Cari Barang",
                subtitle = "Pencarian barang dan stok",
                onBack = onTutup
            )
        }

        // Search field, match count and selection controls share one row; the field takes all
        // width the pills and button leave free.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (isGlass) glass.glassPanelBg else colors.bgSurface)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Typing goes to controller.ubahPencarian through onSearchChange. onSearch separately
            // copies the input into searchTerm and resets to page 1 when the two differ.
            ErpSearchField(
                value = selectedSearchText,
                onValueChange = { onSearchChange(controller, it) },
                placeholder = "Cari nama atau kode barang...",
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(focusSearch)
                    .onPreviewKeyEvent { ev ->
                        if (ev.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                        // Preview handling sees the key before the text field does, so arrows and
                        // Enter that return true never reach the field. Keys that return false,
                        // and every key-up, pass through unchanged.
                        when {
                            ev.key == Key.DirectionDown -> {
                                if (barangList.isEmpty()) return@onPreviewKeyEvent false
                                // From -1, the first Down highlights row 0. At the last row the
                                // index is capped: with 5 rows, index 4 stays 4. With no rows the
                                // key is left to the field.
                                controller.selectedIndex =
                                    (controller.selectedIndex + 1).coerceAtMost(barangList.size - 1)
                                true
                            }
                            ev.key == Key.DirectionUp -> {
                                if (barangList.isEmpty()) return@onPreviewKeyEvent false
                                // Up from -1 or 0 gives 0, so once rows exist Up cannot clear the
                                // highlight back to -1.
                                controller.selectedIndex =
                                    (controller.selectedIndex - 1).coerceAtLeast(0)
                                true
                            }
                            isEnterFisik(ev) -> {
                                // With a valid highlight, Enter picks that row at once. With rows
                                // but no valid highlight, it highlights row 0, jumps the list to
                                // the top and moves focus into the list, so the next Enter goes to
                                // the list's own handler. With no rows, Enter is still consumed
                                // and nothing changes.
                                if (controller.selectedIndex >= 0 &&
                                    controller.selectedIndex < barangList.size
                                ) {
                                    onPilihItem(barangList[controller.selectedIndex])
                                } else if (barangList.isNotEmpty()) {
                                    controller.selectedIndex = 0
                                    // Pindah ke daftar: gulir ke atas lalu fokus ke list
                                    scope.launch {
                                        listState.scrollToItem(0)
                                        focusList.requestFocus()
                                    }
                                }
                                true
                            }
                            // Escape and Back close the screen only from the search field; the
                            // list's handler below does not handle these keys.
                            ev.key == Key.Escape || ev.key == Key.Back -> {
                                onTutup()
                                true
                            }
                            else -> false
                        }
                    },
                onSearch = {
                    when {
                        // Repeated presses step through three stages. First, a changed input is
                        // committed into searchTerm and paging returns to page 1. Once committed,
                        // row 0 is highlighted if nothing is. After that, in single-select only,
                        // the highlighted row is picked. In multi-select the third stage matches
                        // nothing, because items are chosen with checkboxes there.
                        controller.searchInput.text != controller.searchTerm -> {
                            controller.searchTerm = controller.searchInput.text
                            controller.currentPage = 1
                        }
                        barangList.isNotEmpty() && controller.selectedIndex == -1 -> {
                            controller.selectedIndex = 0
                        }
                        !multiSelectEnabled &&
                            controller.selectedIndex >= 0 &&
                            controller.selectedIndex < barangList.size -> {
                            onPilihItem(barangList[controller.selectedIndex])
                        }
                    }
                },
                onClear = { controller.kosongkanPencarian() },
            )

            // totalCount is the controller's overall match count, not barangList.size, which holds
            // only the current page; the pager footer shows the page's row count separately.
            ErpStatusPill(
                text = "${controller.totalCount} Barang",
                tone = ErpPillTone.INFO
            )

            if (multiSelectEnabled) {
                // The count pill turns from neutral to success once one item is checked. The
                // clear-all button appears only while selectedItems is non-empty.
                ErpStatusPill(
                    text = "${controller.selectedItems.size} Dipilih",
                    tone = if (controller.selectedItems.isEmpty()) ErpPillTone.NEUTRAL else ErpPillTone.SUCCESS
                )
                if (controller.selectedItems.isNotEmpty()) {
                    WinUiButton(label = "Batal Semua", onClick = { controller.kosongkanPilihan() })
                }
            }
        }

        // The tipe produk filter row appears only with more than one tipe; a single entry would
        // offer no choice.
        if (controller.allTipeProduk.size > 1) {
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (isGlass) glass.glassPanelBg else colors.bgSurface)
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) { tipeProdukItems(controller) }
        }

        Box(
            modifier = Modifier
                .weight(1f)
                .padding(12.dp)
        ) {
            // Loading takes precedence over both the empty message and the list. The empty text
            // tells a blank committed term (nothing in the catalogue) apart from a term with no
            // matches, and quotes that term.
            if (controller.isRefreshing) {
                CircularProgressIndicator(
                    modifier  = Modifier.align(Alignment.Center),
                    color     = colors.accentPrimary,
                    strokeWidth = 2.dp
                )
            } else if (barangList.isEmpty()) {
                Text(
                    text  = if (controller.searchTerm.isBlank()) {
                        "Belum ada barang pada katalog ini."
                    } else {
                        "Tidak ada barang yang cocok dengan \"${controller.searchTerm}\"."
                    },
                    modifier = Modifier.align(Alignment.Center),
                    color = colors.textMuted,
                    style = MaterialTheme.typography.bodySmall
                )
            } else {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(8.dp))
                        .background(if (isGlass) glass.glassCardBg else colors.bgSurface)
                        .border(1.dp, if (isGlass) glass.glassBorderSubtle else colors.borderSubtle, RoundedCornerShape(8.dp)),
                ) {
                    // The list has its own focus requester and key handler, so arrow keys work
                    // both while typing and after Enter has moved focus here.
                    LazyColumn(
                        state = listState,
                        modifier = Modifier
                            .weight(1f)
                            .focusRequester(focusList)
                            .onPreviewKeyEvent { ev ->
                                if (ev.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                                when {
                                    // Down moves only while below the last index and Up only while
                                    // above 0, so the highlight stays in bounds. At either end the
                                    // key is still consumed. Each move launches an animated scroll
                                    // to the new index, alongside the LaunchedEffect keyed on
                                    // selectedIndex.
                                    ev.key == Key.DirectionDown -> {
                                        if (controller.selectedIndex < barangList.size - 1) {
                                            controller.selectedIndex++
                                            scope.launch {
                                                listState.animateScrollToItem(controller.selectedIndex)
                                            }
                                        }
                                        true
                                    }
                                    ev.key == Key.DirectionUp -> {
                                        if (controller.selectedIndex > 0) {
                                            controller.selectedIndex--
                                            scope.launch {
                                                listState.animateScrollToItem(controller.selectedIndex)
                                            }
                                        }
                                        true
                                    }
                                    isEnterFisik(ev) -> {
                                        // Enter checks the index against barangList.indices, so
                                        // -1, or an index left over from a longer page, picks
                                        // nothing; the key is consumed either way.
                                        if (controller.selectedIndex in barangList.indices) {
                                            onPilihItem(barangList[controller.selectedIndex])
                                        }
                                        true
                                    }
                                    else -> false
                                }
                            },
                        contentPadding = PaddingValues(vertical = 2.dp)
                    ) {
                        // Rows are laid out by position. A row counts as highlighted when its
                        // index equals selectedIndex, and each row reads its own check and stock
                        // state from the controller.
                        itemsIndexed(barangList) { i, item ->
                            BarisBarangErp(
                                item, i == controller.selectedIndex, controller, multiSelectEnabled, showHPP,
                                currentLokasi, tampilkanStokPencarian,
                                showHargaInput, hargaLabel, flexiblePrice, onPilihItem
                            )
                        }
                    }

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(if (isGlass) glass.glassPanelBg else colors.bgElevated)
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Prev is disabled on page 1 and Next on the last page, so the
                        // controller's paging calls are offered only within 1..totalPages.
                        WinUiButton(label = "‹ Sebelumnya", onClick = { controller.halamanSebelumnya() }, enabled = controller.currentPage > 1)
                        Text(
                            text = "Halaman ${controller.currentPage} / ${controller.totalPages}",
                            color = colors.textSecondary,
                            style = erpTabularTextStyle(MaterialTheme.typography.labelMedium)
                        )
                        WinUiButton(label = "Berikutnya ›", onClick = { controller.halamanBerikutnya() }, enabled = controller.currentPage < controller.totalPages)
                        Spacer(Modifier.weight(1f))
                        // Counts the rows on this page, unlike the header pill, which shows the
                        // total over all pages.
                        Text(
                            text = "${barangList.size} baris ditampilkan",
                            color = colors.textMuted,
                            style = erpTabularTextStyle(MaterialTheme.typography.labelSmall)
                        )
                    }
                }
            }
        }

        // The submit button sits outside the loading box, so it stays visible during a refresh. It
        // appears only in multi-select with at least one checked item, and its label carries the
        // checked count and the caller's destination label.
        if (multiSelectEnabled && controller.selectedItems.isNotEmpty()) {
            ErpButton(
                label = "TAMBAH ${controller.selectedItems.size} BARANG KE $multiSelectSubmitLabel",
                onClick = onSubmitMulti,
                variant = ErpButtonVariant.PRIMARY,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp)
                    .padding(bottom = 10.dp),
            )
        }
    }
}

/**
 * One desktop result row has several parts: a stock-coloured left edge, the name and price, and a
 * badge line with code, unit, weight, HPP, supplier and per-location stock. Below these come a
 * one-line detail summary and, for checked items, a qty and price editor. A click picks the item,
 * or toggles its check, depending on whether the item can be multi-selected.
 */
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
    // Checks are keyed by kode, so a row counts as checked whenever its kode is in selectedItems.
    val isMultiSelected = controller.selectedItems.containsKey(item.kode)
    val unitInfo = controller.unitStockMap[item.kode]
    // unitInfo is a pair: its first part is a unit count and its second part is a number shown in
    // brackets. Items with at least one unit, or with any variant entries, are left out of
    // multi-select and always go through onPilihItem instead.
    val hasUnits = unitInfo != null && unitInfo.first > 0
    val varianList = controller.varianStockMap[item.kode]
    val hasVariants = varianList?.isNotEmpty() == true
    val canMultiSelect = multiSelectEnabled && !hasUnits && !hasVariants
    // Stock entries come from stockMap by kode. A missing entry gives an empty list, so the total
    // is 0 and the row is treated as out of stock.
    val stokList: List<StockPerLokasi> = controller.stockMap[item.kode].orEmpty()
    val totalStok = stokList.sumOf { it.stok }
    val currentStok = stokList.find { it.lokasi == currentLokasi }?.stok
    // With a location set, only that location's stock decides the edge colour; a location with no
    // entry counts as 0. With a blank location, the sum over all locations decides. Example: A=0
    // and B=5 with currentLokasi A gives the danger edge although the total is 5, while a blank
    // location with the same data gives the success edge.
    val hasStok = if (currentLokasi.isNotBlank()) (currentStok ?: 0.0) > 0 else totalStok > 0
    val edgeColor = if (hasStok) c.semanticSuccess else c.semanticDanger
    // The row is tinted when it is keyboard-highlighted or, for multi-selectable items only, when
    // checked.
    val barisAktif = isSelected || (canMultiSelect && isMultiSelected)

    Column(modifier = Modifier.fillMaxWidth()) {
        // ── Header baris: checkbox + nama + harga ─────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .drawWithContent {
                    // The background modifier comes later in the chain, so it is part of the drawn
                    // content, and the 6 px strip is painted over it on the left. The width is in
                    // pixels, not dp, so the strip does not scale with screen density.
                    drawContent()
                    drawRect(
                        color = edgeColor,
                        topLeft = Offset.Zero,
                        size = Size(6f, size.height),
                    )
                }
                .background(if (barisAktif) c.bgSelected else Color.Transparent)
                .clickable {
                    // In multi-select, a click toggles the check: it adds the item with quantity
                    // 1.0 or removes it by kode. Otherwise, including for items left out of
                    // multi-select, the click picks the item at once.
                    if (canMultiSelect) {
                        if (controller.selectedItems.containsKey(item.kode)) {
                            controller.hapusPilihan(item.kode)
                        } else {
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
                // The checkbox toggles exactly as a row click does, so both stay in step through
                // selectedItems.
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
                    // A null name shows as empty text and a null price as Rp 0.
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
                    // Weight shows only when positive. removeSuffix drops a trailing .0, so 2.0
                    // shows as 2 kg while 2.5 stays 2.5 kg.
                    item.beratSatuan?.takeIf { it > 0 }?.let { berat ->
                        ErpBadge("${berat.toString().removeSuffix(".0")} kg", c.textMuted)
                    }
                    if (showHPP) {
                        ErpBadge("HPP ${formatThousandSeparator(item.hpp ?: 0.0)}", c.semanticWarning)
                    }
                    // The item's supplier value is a key into supplierMap; a null key, a missing
                    // entry or a blank name shows no badge.
                    val supNama = item.supplier?.let { controller.supplierMap[it] }
                    if (!supNama.isNullOrBlank()) ErpBadge(supNama, c.textMuted)
                    // The weighted spacer pushes the stock group to the right end of the badge
                    // line.
                    Spacer(Modifier.weight(1f))
                    if (tampilkanStokPencarian) {
                        // Within the stock group, a total appears only for more than one location.
                        // Other locations follow, with non-positive stock in the danger colour.
                        // The current location comes last as bold text, green when positive.
                        // Example: A=3, B=0 with current A gives a total of 3, then B:0 in danger
                        // colour, then A:3 in bold green.
                        if (stokList.size > 1) {
                            ErpBadge("Σ ${formatThousandSeparator(totalStok)}", if (totalStok > 0) c.semanticSuccess else c.semanticDanger)
                        }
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
                    // The detail line gathers up to four parts in fixed order: variants, batches,
                    // units and customer prices, each given as name=value. They are joined with a
                    // bar separator and ellipsised to one line. Batch entries are triples, and
                    // their third part is the number shown.
                    if (varianList?.isNotEmpty() == true) {
                        add("Varian " + varianList.joinToString(" · ") { "${it.first}=${formatThousandSeparator(it.second)}" })
                    }
                    val batchList = controller.batchStockMap[item.kode]
                    if (batchList?.isNotEmpty() == true) {
                        add("Batch " + batchList.joinToString(" · ") { "${it.first}=${formatThousandSeparator(it.third)}" })
                    }
                    if (unitInfo != null && unitInfo.first > 0) {
                        add("Unit ${unitInfo.first} (${formatThousandSeparator(unitInfo.second)})")
                    }
                    // Customer prices that are zero or below, or equal to the standard price, are
                    // dropped. If none remain, the price part is left out.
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
            // The qty and price editor appears only for a checked, multi-selectable item.
            // currentQty falls back to 1.0 when the selection has no entry for this kode.
            val currentQty = controller.selectedItems[item.kode]?.second ?: 1.0
            // The text is remembered per kode and seeded once from the stored quantity truncated
            // to a whole number, so 2.5 seeds 2. After that, only typing and the preset buttons
            // change it.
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
                            // Only digits and dots are kept. An empty field leaves the stored
                            // quantity as it was. Otherwise the parsed value is raised to at least
                            // 1.0, and text that does not parse, such as 1.2.3, stores 1.0.
                            // Example: typing 0 stores 1.0 while the field still shows 0.
                            controller.tambahPilihan(item, (qtyText.toDoubleOrNull() ?: 1.0).coerceAtLeast(1.0))
                        }
                    },
                    label = "Qty",
                    modifier = Modifier.width(104.dp),
                    placeholder = "Qty",
                    singleLine = true,
                )
                // Each preset writes both the text and the stored quantity. A preset is marked
                // selected when the stored quantity equals it exactly, so typing 12 also marks the
                // 12 button.
                listOf(3.0, 6.0, 12.0, 24.0, 48.0).forEach { q ->
                    WinUiButton(
                        label = q.toLong().toString(),
                        selected = currentQty == q,
                        onClick = {
                            qtyText = q.toLong().toString()
                            controller.tambahPilihan(item, q)
                        },
                    )
                }

                if (showHargaInput) {
                    // The price starts from this kode's override in selectedPrices, else the
                    // item's standard price, else 0. A price of 0 seeds an empty field rather than
                    // the text 0.
                    val currentPrice = controller.selectedPrices[item.kode] ?: (item.harga ?: 0.0)
                    var hargaText by remember(item.kode) {
                        mutableStateOf(if (currentPrice > 0) currentPrice.toLong().toString() else "")
                    }
                    // The options are built once per kode: the standard price if positive, then
                    // each customer tier price that is positive and differs from it. Because the
                    // list is remembered, it is not rebuilt when hargaCustomerMap changes while
                    // the row stays composed.
                    val flexibleOptions = remember(item.kode) {
                        buildList {
                            val standard = item.harga ?: 0.0
                            if (standard > 0.0) add("Standard — ${formatThousandSeparator(standard)}" to standard)
                            controller.hargaCustomerMap[item.kode]?.forEach { (namaTier, harga) ->
                                if (harga > 0.0 && harga != standard) {
                                    add("$namaTier — ${formatThousandSeparator(harga)}" to harga)
                                }
                            }
                        }
                    }
                    // Pushes the price control to the right end of the qty row, after the presets.
                    Spacer(Modifier.weight(1f))
                    if (flexiblePrice && flexibleOptions.isNotEmpty()) {
                        // The dropdown shows the first option whose price is within 0.01 of the
                        // current price; with no match the label is empty. Example: a current
                        // price of 15000, with Standard at 15000 and a tier at 14000, shows the
                        // Standard label.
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
                                onOptionSelected = { pilihan ->
                                    flexibleOptions.firstOrNull { it.first == pilihan }?.let { (_, harga) ->
                                        hargaText = harga.toLong().toString()
                                        // Picking an option writes its price straight into
                                        // selectedPrices and into the text state; a label not
                                        // found among the options changes nothing.
                                        controller.selectedPrices[item.kode] = harga
                                    }
                                },
                                textSize = 13,
                            )
                        }
                    } else {
                        ErpTextField(
                            value = hargaText,
                            onValueChange = { input ->
                                hargaText = input.filter { it.isDigit() || it == '.' }
                                if (hargaText.isNotEmpty()) {
                                    // An empty field keeps the previous override. Any other text
                                    // is parsed, and text that does not parse, such as 1.2.3,
                                    // stores 0.0.
                                    controller.selectedPrices[item.kode] = hargaText.toDoubleOrNull() ?: 0.0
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
        // A divider closes every row, including the expanded editor area.
        HorizontalDivider(thickness = 1.dp, color = c.borderSubtle)
    }
}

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
                    // The new checked state goes to kartuBarangCheck. This composable holds no
                    // selection state of its own.
                    Checkbox(checked = isMultiSelected, onCheckedChange = { kartuBarangCheck(controller, item, it) })
                    Spacer(Modifier.width(4.dp))
                }

                // The name takes the remaining width and is cut to one ellipsised line, so the
                // price chip keeps its place on the right.
                Text(item.nama ?: "", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium, overflow = TextOverflow.Ellipsis, maxLines = 1)

                Surface(
                    color = MaterialTheme.colorScheme.primary.isianLembut(),
                    shape = RoundedCornerShape(8.dp)
                ) {
                    kartuBarangHarga(item)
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
                    // The 36 dp spacer lines the following content up under the name instead of
                    // under the checkbox. Each detail row below repeats this offset whenever the
                    // checkbox is shown.
                    Spacer(Modifier.width(36.dp))
                }

                snr.keikopos.global.BadgeBox(item.kode, MaterialTheme.colorScheme.onSurface, maxLines = 1)

                if (!item.satuan.isNullOrBlank()) {
                    snr.keikopos.global.BadgeBox(item.satuan ?: "", MaterialTheme.colorScheme.secondary, maxLines = 1)
                }
                // Berat badge (only when item has weight)
                val beratSatuan = item.beratSatuan
                // The weight badge is skipped for a null or non-positive weight. A trailing .0 is
                // removed, so 3.0 reads as 3 kg.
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
                    // stokRatio divides the summed stock by the largest single location's stock
                    // and clamps the result to 0..1. With no positive location it is 0. Example:
                    // A=-4 and B=6 give a total of 2 and a maximum of 6, so the ratio is 0.33,
                    // which picks the middle colour below.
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
                                // Badges follow the same order as the desktop row: the total only
                                // for more than one location, then other locations, then the
                                // current location last in extra-bold. Non-positive stock uses the
                                // error colour.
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
                            // The bar is drawn only when total stock is positive. The inner box
                            // fills stokRatio of the 80 dp track and is coloured primary above
                            // 0.6, tertiary above 0.3, and error otherwise.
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
            // Each detail row below appears only when the controller has data for this kode;
            // variant entries are pairs of name and stock.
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
                    // Batch entries are triples of name, optional location and stock. A null
                    // location is left out of the label, so the badge reads either B1 @L2: 10 or
                    // B1: 10.
                    batchRincian.forEach { (batchNama, lokasiNama, stokBatch) ->
                        val label = buildString {
                            append(batchNama)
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
            // Units show only when the count in the pair's first part is positive.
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
            // Customer prices that equal the item price, or are not positive, were filtered out
            // above; if none remain, the row is hidden.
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
            // The supplier name comes from supplierMap by the item's supplier key; a null key, a
            // missing entry or a blank name hides the row.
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
                        keterangan = "Supplier barang ini — diisi otomatis dari transaksi pembelian terakhir."
                    )
                }
            }

            // Input qty + tombol preset (hanya saat item dipilih di multi-select)
            if (canMultiSelect && isMultiSelected) {
                // The quantity text is a MutableState remembered per kode and handed to the helper
                // functions, which read and replace it. The stored quantity in selectedItems, not
                // the text, decides which preset is highlighted.
                val currentQty = controller.selectedItems[item.kode]?.second ?: 1.0
                val qtyText = remember(item.kode) { mutableStateOf(currentQty.toLong().toString()) }

                Row(
                    modifier = Modifier.padding(top = 8.dp).fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Spacer(Modifier.width(36.dp))
                    // Edits go through kartuBarangQtyChanged, which keeps the raw text in the
                    // field but stores a parsed quantity of at least 1.
                    CustomInput(
                        kartuBarangQtyGet(qtyText),
                        { kartuBarangQtyChanged(controller, item, qtyText, it) },
                        "Qty",
                        Modifier.width(100.dp),
                        13,
                        placeholder = "Qty",
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        helpText = "Masukkan jumlah barang",
                        singleLine = true
                    )
                    // Presets call kartuBarangQtyStep to set the text and the stored quantity
                    // together; the highlighted preset is the one equal to the stored quantity.
                    listOf(3.0, 6.0, 12.0, 24.0, 48.0).forEach { q ->
                        CustomOutlinedButton(
                            q.toLong().toString(),
                            { kartuBarangQtyStep(q, controller, item, qtyText) },
                            Modifier.padding(top = 2.dp),
                            contentColor = if (currentQty == q) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurface,
                            containerColor = if (currentQty == q) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface,
                            compact = true
                        )
                    }
                }

                // Input harga per item
                if (showHargaInput) {
                    // Price seeding and the option list match the desktop row: override, else
                    // standard price, else 0, with an empty field for 0, and options remembered
                    // per kode.
                    val currentPrice = controller.selectedPrices[item.kode] ?: item.harga ?: 0.0
                    val hargaText = remember(item.kode) {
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
                    // The dropdown replaces free typing only when flexible pricing is on and at
                    // least one option exists; otherwise the free price field is shown.
                    val useFlexibleDropdown = flexiblePrice && flexibleOptions.isNotEmpty()

                    Row(
                        modifier = Modifier.padding(top = 8.dp).fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Spacer(Modifier.width(36.dp))
                        if (useFlexibleDropdown) {
                            // The option whose price is within 0.01 of the current price is
                            // preselected; if none matches, the label stays blank.
                            val selectedLabel = flexibleOptions.firstOrNull { abs(it.second - currentPrice) < 0.01 }?.first ?: ""
                            CustomExposedDropdown(
                                selectedLabel,
                                hargaLabel,
                                flexibleOptions.map { it.first },
                                { kartuBarangFlexibleSelected(flexibleOptions, controller, item, hargaText, it) },
                                Modifier.width(220.dp),
                                textSize = 14,
                                helpText = "Pilih harga untuk item ini (Flexible ON)"
                            )
                        } else {
                            CustomInput(
                                kartuBarangHargaGet(hargaText),
                                { kartuBarangHargaChanged(controller, item, hargaText, it) },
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

/**
 * Entry point with one parameter list for both layouts: it composes the desktop Erp layout or the
 * compact card layout. Both work on the same controller state and callbacks.
 */
@Composable
fun CariBarangView(
    controller:                 CariBarangController,
    focusSearch:                FocusRequester,
    focusList:                  FocusRequester,
    listState:                  androidx.compose.foundation.lazy.LazyListState,
    multiSelectEnabled:         Boolean,
    showHPP:                    Boolean,
    currentLokasi:              String,
    tampilkanStokPencarian:     Boolean,
    showHargaInput:             Boolean,
    hargaLabel:                 String,
    flexiblePrice:              Boolean,
    multiSelectSubmitLabel:     String,
    onTutup:                    () -> Unit,
    onPilihItem:                (v_BarangModel) -> Unit,
    onSubmitMulti:              () -> Unit,
    modifier:                   Modifier = Modifier
) {
    // The desktop check decides the whole layout. When it is active, the Erp view is composed and
    // the function returns, so the compact layout below, with its own remembered scope and effect,
    // is not composed.
    val isDesktopLayout = CommonUiDimens.isDesktopLayoutActive()

    if (isDesktopLayout) {
        CariBarangViewErp(
            controller              = controller,
            focusSearch             = focusSearch,
            focusList               = focusList,
            listState               = listState,
            multiSelectEnabled      = multiSelectEnabled,
            showHPP                 = showHPP,
            currentLokasi           = currentLokasi,
            tampilkanStokPencarian  = tampilkanStokPencarian,
            showHargaInput          = showHargaInput,
            hargaLabel              = hargaLabel,
            flexiblePrice           = flexiblePrice,
            multiSelectSubmitLabel  = multiSelectSubmitLabel,
            onTutup                 = onTutup,
            onPilihItem             = onPilihItem,
            onSubmitMulti           = onSubmitMulti,
            modifier                = modifier
        )
        return
    }

    val scope = rememberCoroutineScope()

    // Get barangList langsung - Compose tracks perubahannya otomatis
    val barangList = controller.barangList

    // Scroll ke selectedIndex saat berubah
    LaunchedEffect(controller.selectedIndex) {
        // Same guarded auto-scroll as the desktop view: a highlight of -1 or an empty page causes
        // no scroll.
        if (controller.selectedIndex >= 0 && barangList.isNotEmpty()) {
            listState.animateScrollToItem(controller.selectedIndex)
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .imePadding()
            // Gesture swipe ditaruh di Column utama
            .pointerInput(Unit) {
                // Same left-swipe rule as the desktop view: a total drag below -100 px at release
                // closes the screen.
                var totalDrag = 0f
                detectHorizontalDragGestures(
                    onDragStart = { totalDrag = 0f },
                    onDragEnd = {
                        if (totalDrag < -100f) onTutup()
                    },
                    onHorizontalDrag = { _, dragAmount -> totalDrag += dragAmount }
                )
            }
            .padding(CommonUiDimens.spacingSm)
    ) {
        LocalHeaderSection(
            title = if (multiSelectEnabled) "Pilih Barang (Multi)" else "Cari Barang",
            subtitle = "Pencarian Barang dan Stok",
            onBack = onTutup
        )

        // Search input
        CustomInput(
            value = controller.searchInput.text,
            onValueChange = { onSearchChange(controller, it) },
            label = "Pencarian Barang",
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusSearch)
                .onPreviewKeyEvent { keyEvent ->
                    if (keyEvent.type == KeyEventType.KeyDown) {
                        // Key handling here works like the desktop search field, with Enter and
                        // NumPadEnter matched by key code.
                        when (keyEvent.key) {
                            Key.DirectionDown -> {
                                // Panah bawah - navigate ke item berikutnya
                                if (barangList.isNotEmpty()) {
                                    controller.selectedIndex = minOf(controller.selectedIndex + 1, barangList.size - 1)
                                    true  // Sudah di-handle
                                } else {
                                    false  // Biar OS yang handle
                                }
                            }
                            Key.DirectionUp -> {
                                // Kunci panah atas mengurangi index (arah ke atas)
                                if (barangList.isNotEmpty()) {
                                    controller.selectedIndex = maxOf(controller.selectedIndex - 1, 0)
                                    true  // Sudah di-handle
                                } else {
                                    false  // Biar OS yang handle
                                }
                            }
                            Key.Enter, Key.NumPadEnter -> {
                                // Enter: Pilih item yang dipilih. Jika item tdk dipilih maka tekan enter 2x untuk submit
                                when {
                                    // Enter either picks the highlighted row or, when rows exist
                                    // but none is validly highlighted, highlights row 0 and hands
                                    // focus to the list after scrolling to the top. With no rows
                                    // the key is still consumed, so it goes no further.
                                    controller.selectedIndex >= 0 && controller.selectedIndex < barangList.size -> {
                                        onPilihItem(barangList[controller.selectedIndex])
                                        true  // Sudah di-handle, jangan teruskan ke action Enter
                                    }
                                    barangList.isNotEmpty() -> {
                                        controller.selectedIndex = 0
                                        scope.launch { scrollToTopAndFocus(listState, focusList) }
                                        true  // Sudah di-handle
                                    }
                                    else -> {
                                        // Tidak ada barang, tetap di-handle
                                        true
                                    }
                                }
                            }
                            Key.Escape, Key.Back -> {
                                onTutup()
                                true  // Sudah di-handle
                            }
                            else -> false  // Tombol lain, jangan di-handle
                        }
                    } else {
                        false
                    }
                },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { onSearchDone(controller, barangList, multiSelectEnabled, onPilihItem) }),
            placeholder = "Cari nama atau kode...",
            leadingIcon = searchSingletonLambda,
            trailingIcon = { ClearSearchButton(controller) }
        )

        Spacer(Modifier.height(CommonUiDimens.spacingSm))

        // Kategori di bawah search input
        if (controller.allTipeProduk.size > 1) {
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                tipeProdukItems(controller)
            }
            Spacer(Modifier.height(CommonUiDimens.spacingSm))
        }

        // Selection bar (multi-select) - hanya muncul saat ada item terpilih
        if (multiSelectEnabled && controller.selectedItems.isNotEmpty()) {
            // The selection summary appears only in multi-select with at least one checked item,
            // above the result count and list.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.primaryContainer.isianTegas()
            ) {
                SelectedItemsBar(controller)
            }
            Spacer(Modifier.height(6.dp))
        }

        // Only show result count when not loading
        if (!controller.isRefreshing) {
            // Result count hanya terlihat saat bukan loading
            Text(
                "Menampilkan ${barangList.size} dari ${controller.totalCount} barang",
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
        }

        Box {
            // While refreshing, only the spinner shows. The list, pager and submit button below
            // are all in the non-loading branch, and the count text above is hidden the same way,
            // so all of them disappear until loading ends.
            if (controller.isRefreshing) {
                // Loading indicator di tengah area list, bukan di header
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            } else {
                Column(modifier = Modifier.fillMaxSize()) {
                    // List barang - TAMPILKAN EMPTY STATE JIKA DATA KOSONG
                    if (barangList.isEmpty()) {
                        // Empty state hanya ditampilkan SETELAH loading selesai
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxWidth(),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(6.dp)
                            ) {
                                Icon(
                                    Icons.Default.Search,
                                    null,
                                    modifier = Modifier.size(40.dp),
                                    tint = MaterialTheme.colorScheme.outline.teksRedup()
                                )
                                Text(
                                    "Tidak ada barang cocok",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    fontWeight = FontWeight.SemiBold,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                                Text(
                                    "Coba nama atau kode lain",
                                    color = MaterialTheme.colorScheme.outline,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }
                    } else {
                        // LazyColumn - memiliki list
                        LazyColumn(
                            modifier = Modifier
                                .weight(1f)
                                .focusRequester(focusList)
                                .onPreviewKeyEvent { keyEvent ->
                                    if (keyEvent.type == KeyEventType.KeyDown) {
                                        when (keyEvent.key) {
                                            // Arrows move the highlight only within 0..last and
                                            // always consume the key. The helper coroutines nudge
                                            // the list, and the LaunchedEffect above also scrolls
                                            // to the new index.
                                            Key.DirectionDown -> {
                                                if (controller.selectedIndex < barangList.size - 1) {
                                                    controller.selectedIndex++
                                                    scope.launch { scrollToNextItem(listState, controller) }
                                                }
                                                true
                                            }
                                            Key.DirectionUp -> {
                                                // Kunci panah atas mengurangi index (arah ke atas)
                                                if (controller.selectedIndex > 0) {
                                                    controller.selectedIndex--
                                                    scope.launch { scrollToPreviousItem(listState, controller) }
                                                }
                                                true
                                            }
                                            Key.Enter, Key.NumPadEnter -> {
                                                // Guard clause: Cegah IndexOutOfBoundsException
                                                if (controller.selectedIndex in barangList.indices) {
                                                    onPilihItem(barangList[controller.selectedIndex])
                                                }
                                                true  // Sudah di-handle, jangan bubble up
                                            }
                                            else -> false
                                        }
                                    } else {
                                        false
                                    }
                                },
                            state = listState,
                            contentPadding = PaddingValues(bottom = 6.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            // Cards come from cariBarangItems; each card works out its own
                            // highlight and check state from the controller.
                            cariBarangItems(barangList, controller, multiSelectEnabled, showHPP, currentLokasi, tampilkanStokPencarian, showHargaInput, hargaLabel, flexiblePrice, onPilihItem)
                        }

                        // Pagination row
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = CommonUiDimens.spacingXs),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Prev and Next are enabled only within 1..totalPages, as in the
                            // desktop pager.
                            CustomOutlinedButton(
                                text = "Prev",
                                onClick = { controller.halamanSebelumnya() },
                                modifier = Modifier.width(100.dp),
                                enabled = controller.currentPage > 1
                            )
                            Text(
                                "Page ${controller.currentPage} of ${controller.totalPages}",
                                color = MaterialTheme.colorScheme.outline,
                                style = MaterialTheme.typography.labelMedium
                            )
                            CustomOutlinedButton(
                                text = "Next",
                                onClick = { controller.halamanBerikutnya() },
                                modifier = Modifier.width(100.dp),
                                enabled = controller.currentPage < controller.totalPages
                            )
                        }
                    }

                    // Submit button (multi-select mode)
                    if (multiSelectEnabled && controller.selectedItems.isNotEmpty()) {
                        Spacer(Modifier.height(8.dp))
                        // Submit is offered only while items are checked; both its text and its
                        // accessibility description carry the checked count.
                        CustomButton(
                            text = "TAMBAH ${controller.selectedItems.size} BARANG KE $multiSelectSubmitLabel",
                            onClick = onSubmitMulti,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(48.dp),
                            contentDescription = "Tambah ${controller.selectedItems.size} barang yang dipilih ke keranjang"
                        )
                    }
                }
            }
        }
    }
}

// Helper dengan Robust Guard Clauses untuk mencegah Crash saat indices berubah
private suspend fun scrollToTopAndFocus(listState: LazyListState, focusList: FocusRequester) {
    // Focus is requested only after the animated scroll finishes, so the list gains focus with row
    // 0 in view; any failure from requestFocus ends the coroutine quietly.
    listState.animateScrollToItem(0)
    // Gunakan try-catch pada focusRequester() untuk mencegah IllegalStateException jika composable destroyed
    runCatching { focusList.requestFocus() }
}

private suspend fun scrollToNextItem(listState: LazyListState, controller: CariBarangController) {
    // This runs after selectedIndex has already been incremented, so nextIndex is the row after
    // the new highlight. If no rows are visible, or that row lies past the last visible one, the
    // list is nudged down by 100 px. Example: new highlight 7 and last visible 7 give nextIndex 8,
    // which exceeds 7, so the list scrolls.
    val nextIndex = controller.selectedIndex + 1
    val layoutInfo = listState.layoutInfo
    val visibleItems = layoutInfo.visibleItemsInfo

    if (visibleItems.isEmpty() || nextIndex > visibleItems.last().index) {
        listState.scrollBy(100f)
    }
}

private suspend fun scrollToPreviousItem(listState: LazyListState, controller: CariBarangController) {
    val prevIndex = controller.selectedIndex - 1
    when {
        // This also runs after the decrement. At index 0 the list jumps to the very top.
        // Otherwise, if the row above the new highlight lies above the first visible row, it
        // animates to that row. Example: highlight 5 and first visible 6 give prevIndex 4, which
        // is below 6, so it scrolls to 4. With no visible rows the first index is taken as 0 and
        // nothing scrolls.
        controller.selectedIndex == 0 -> listState.scrollToItem(0)
        prevIndex >= 0 && prevIndex < (listState.layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: 0) -> {
            listState.animateScrollToItem(prevIndex)
        }
    }
}

/**
 * Declared once at top level, so the same leading-icon lambda instance is passed on every
 * recomposition.
 */
private val searchSingletonLambda: @Composable () -> Unit = {
    Icon(
        Icons.Default.Search,
        null,
        tint = MaterialTheme.colorScheme.outline.teksRedup()
    )
}

// Helpers for the item list and the card drawing: the list items, the card outline
// and highlight, the price label, and the handlers for selection and quantity or
// price input.
private fun LazyListScope.cariBarangItems(
    barangList: List<v_BarangModel>,
    controller: CariBarangController,
    multiSelectEnabled: Boolean,
    showHPP: Boolean,
    currentLokasi: String,
    tampilkanStokPencarian: Boolean,
    showHargaInput: Boolean,
    hargaLabel: String,
    flexiblePrice: Boolean,
    onPilihItem: (v_BarangModel) -> Unit
) {
    // Items are emitted without keys, so cards are identified by position. The index goes unused
    // because each card finds its highlight by comparing kode values.
    itemsIndexed(barangList) { _, item ->
        KartuBarang(
            barang = item,
            controller = controller,
            multiSelectEnabled = multiSelectEnabled,
            showHPP = showHPP,
            currentLokasi = currentLokasi,
            tampilkanStokPencarian = tampilkanStokPencarian,
            showHargaInput = showHargaInput,
            hargaLabel = hargaLabel,
            flexiblePrice = flexiblePrice,
            onPilihItem = onPilihItem
        )
    }
}

/**
 * One item card of the compact list: a click picks the item, or in multi-select checks it; the
 * edge shows whether there is stock, the outline the highlighted or checked card.
 */
@Composable
private fun KartuBarang(
    barang: v_BarangModel,
    controller: CariBarangController,
    multiSelectEnabled: Boolean,
    showHPP: Boolean,
    currentLokasi: String,
    tampilkanStokPencarian: Boolean,
    showHargaInput: Boolean,
    hargaLabel: String,
    flexiblePrice: Boolean,
    onPilihItem: (v_BarangModel) -> Unit
) {
    val cs = MaterialTheme.colorScheme
    val stokList = controller.stockMap[barang.kode].orEmpty()
    val totalStok = stokList.sumOf { it.stok }
    // Same multi-select rule as the desktop row: no units (a missing entry counts as 0) and no
    // variant entries.
    val canMultiSelect = multiSelectEnabled && (controller.unitStockMap[barang.kode]?.first ?: 0) == 0 &&
        controller.varianStockMap[barang.kode].isNullOrEmpty()
    val isMultiSelected = controller.selectedItems.containsKey(barang.kode)
    // The highlight compares the kode of the item at selectedIndex with this card's kode.
    // getOrNull makes -1, or an out-of-range index, highlight nothing. Two entries with the same
    // kode would both be highlighted.
    val tersorot = controller.barangList.getOrNull(controller.selectedIndex)?.kode == barang.kode
    // Here the edge colour depends only on total stock over all locations, not on currentLokasi as
    // in the desktop row. The strip and outline are drawn by drawKartuBarang after the card's
    // content.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .drawWithContent { drawKartuBarang(tersorot || isMultiSelected, cs.primary, if (totalStok > 0) cs.primary else cs.error) }
            .clickable { if (canMultiSelect) kartuBarangCheck(controller, barang, !isMultiSelected) else onPilihItem(barang) },
        shape = RoundedCornerShape(CommonUiDimens.cornerSm),
        color = cs.surfaceVariant,
    ) {
        kartuBarangItemContent(
            controller, barang, canMultiSelect, isMultiSelected, showHargaInput, flexiblePrice, showHPP,
            tampilkanStokPencarian, stokList, totalStok, currentLokasi, hargaLabel
        )
    }
}

private fun ContentDrawScope.drawKartuBarang(
    rowHighlighted: Boolean,
    highlightColor: Color,
    edgeColor: Color
) {
    // Content is drawn first, so the strip and outline lie over it. The strip is clipped to the
    // card's rounded outline, so its left corners follow the card shape.
    drawContent()
    val cardRadius = CommonUiDimens.cornerSm.toPx()

    val clipPath = Path().apply {
        addRoundRect(
            RoundRect(
                rect = Rect(0f, 0f, size.width, size.height),
                cornerRadius = CornerRadius(cardRadius)
            )
        )
    }

    clipPath(clipPath, clipOp = ClipOp.Intersect) {
        drawRect(
            color = edgeColor,
            topLeft = Offset(0f, 0f),
            size = Size(4.dp.toPx(), size.height)
        )
    }

    if (rowHighlighted) {
        val strokePx = 1.dp.toPx()
        // The outline is inset by 1 dp on each side, and its corner radius is reduced by the same
        // amount but never below 0, so it sits inside the card's rounded edge. Example: a 12 px
        // corner with a 2 px inset gives a 10 px outline radius; the stroke itself is 0.5 dp wide.
        drawRoundRect(
            color = highlightColor,
            topLeft = Offset(strokePx, strokePx),
            size = Size(size.width - strokePx * 2, size.height - strokePx * 2),
            cornerRadius = CornerRadius((cardRadius - strokePx).coerceAtLeast(0f)),
            style = Stroke(width = 0.5.dp.toPx())
        )
    }
}

private fun kartuBarangCheck(
    controller: CariBarangController,
    item: v_BarangModel,
    checked: Boolean
) {
    // Checking adds the item with quantity 1.0; unchecking removes it by kode.
    if (checked) controller.tambahPilihan(item, 1.0)
    else controller.hapusPilihan(item.kode)
}

@Composable
private fun kartuBarangHarga(item: v_BarangModel) {
    // A null price renders as Rp 0.
    val hargaText = "Rp ${formatThousandSeparator(item.harga ?: 0.0)}"
    Text(
        text = hargaText,
        style = MaterialTheme.typography.bodyMedium,
        fontWeight = FontWeight.ExtraBold,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
    )
}

private fun pairLabel(it: Pair<String, Double>): CharSequence =
    it.first + " " + formatThousandSeparator(it.second)

private fun kartuBarangQtyChanged(
    controller: CariBarangController,
    item: v_BarangModel,
    qtyText: MutableState<String>,
    newValue: String
) {
    // The filtered text is used only for parsing, while the field keeps exactly what was typed. A
    // parse failure, including empty text, gives 1.0, and the stored quantity is raised to at
    // least 1. Example: 0 stores 1.0, 2.5 stores 2.5, and 1.2.3 stores 1.0.
    val filtered = newValue.filter { c -> c.isDigit() || c == '.' }
    val qty = filtered.toDoubleOrNull() ?: 1.0
    qtyText.value = newValue
    controller.tambahPilihan(item, qty.coerceAtLeast(1.0))
}

private fun kartuBarangQtyStep(
    q: Double,
    controller: CariBarangController,
    item: v_BarangModel,
    qtyText: MutableState<String>
) {
    // Writes the preset to both the field text and the controller, so the two agree.
    qtyText.value = q.toLong().toString()
    controller.tambahPilihan(item, q)
}

private fun kartuBarangFlexibleSelected(
    flexibleOptions: List<Pair<String, Double>>,
    controller: CariBarangController,
    item: v_BarangModel,
    hargaText: MutableState<String>,
    selected: String
) {
    // A label not found among the options resolves to 0.0, which clears the field and stores 0.0
    // as the override.
    val selectedHarga = flexibleOptions.firstOrNull { it.first == selected }?.second ?: 0.0
    hargaText.value = if (selectedHarga > 0.0) selectedHarga.toLong().toString() else ""
    controller.selectedPrices[item.kode] = selectedHarga
}

private fun kartuBarangHargaChanged(
    controller: CariBarangController,
    item: v_BarangModel,
    hargaText: MutableState<String>,
    newValue: String
) {
    // Only digits count toward the parsed price, so separators are dropped: 1.500 parses as 1500.
    // Input without digits stores 0.0, while the field still keeps the raw text.
    val filtered = newValue.filter { it.isDigit() }
    val newHarga = filtered.toDoubleOrNull() ?: 0.0
    hargaText.value = newValue
    controller.selectedPrices[item.kode] = newHarga
}

// Helpers used by CariBarangView: the keyboard and search-change handlers, the focus tweak,
// the clear button, the selection summary bar, the tipe produk list items, and the accessors
// for the quantity and price text states.

private fun kartuBarangQtyGet(qtyText: MutableState<String>): String = qtyText.value

private fun kartuBarangQtySet(qtyText: MutableState<String>, value: String) { qtyText.value = value }

private fun kartuBarangHargaGet(hargaText: MutableState<String>): String = hargaText.value

private fun kartuBarangHargaSet(hargaText: MutableState<String>, value: String) { hargaText.value = value }

private fun barisHargaGet(hargaText: MutableState<String>): String = hargaText.value

private fun barisHargaSet(hargaText: MutableState<String>, value: String) { hargaText.value = value }

private fun barisQtyGet(qtyText: MutableState<String>): String = qtyText.value

private fun barisQtySet(qtyText: MutableState<String>, value: String) { qtyText.value = value }

// First press applies a pending search, next press selects the first row, then picks the selected row.
private fun <T> KeyboardActionScope.onSearchDone(
    controller: CariBarangController,
    barangList: List<T>,
    multiSelectEnabled: Boolean,
    onPilihItem: (T) -> Unit
) {
    // Committing a changed input also resets paging to page 1, so the new results start from the
    // first page. The final pick is skipped in multi-select, where checking takes the place of
    // picking.
    if (controller.searchInput.text != controller.searchTerm) {
        controller.searchTerm = controller.searchInput.text; controller.currentPage = 1
    } else if (barangList.isNotEmpty() && controller.selectedIndex == -1) {
        controller.selectedIndex = 0
    } else if (!multiSelectEnabled && controller.selectedIndex in barangList.indices) {
        onPilihItem(barangList[controller.selectedIndex])
    }
}

private fun onSearchChange(controller: CariBarangController, newText: String) {
    // Both layouts send every text change through this one delegate to controller.ubahPencarian.
    controller.ubahPencarian(newText)
}

/**
 * Setting canFocus to false keeps whatever this is applied to out of focus traversal.
 */
private fun FocusProperties.disableFocus() { canFocus = false }

@Composable
private fun ClearSearchButton(controller: CariBarangController) {
    // The clear button exists only while the input has text. It is kept out of focus, so moving
    // focus from the search field skips it. The remembered click lambda is rebuilt only when the
    // controller changes.
    if (controller.searchInput.text.isNotEmpty()) {
        val onClick = remember(controller) { { controller.kosongkanPencarian() } }
        IconButton(onClick = onClick, modifier = Modifier.focusProperties { disableFocus() }) {
            Icon(Icons.Default.Close, contentDescription = "Bersihkan", modifier = Modifier.size(16.dp))
        }
    }
}

private fun LazyListScope.tipeProdukItems(controller: CariBarangController) {
    // One radio row per tipe. The selected row is the one equal to controller.selectedCategory,
    // and the row and its radio share one click handler, so tapping either selects it.
    val tipeProdukList = controller.allTipeProduk
    items(tipeProdukList.size) { index ->
        val tipe = tipeProdukList[index]
        // Choosing a tipe goes back to the first page of that tipe.
        val onClick = remember(tipe, controller) { { controller.pilihKategori(tipe) } }
        Row(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            RadioButton(selected = controller.selectedCategory == tipe, onClick = onClick)
            Spacer(Modifier.width(4.dp))
            Text(tipe, fontSize = 12.sp)
        }
    }
}

/**
 * Summary strip for multi-select in the compact layout: the checked count and a clear-all action.
 */
@Composable
private fun SelectedItemsBar(controller: CariBarangController) {
    Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text("${controller.selectedItems.size} barang dipilih", color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        // Bersihkan clears all checks through kosongkanPilihan. This bar is shown only while
        // selectedItems is non-empty.
        val onClick = remember(controller) { { controller.kosongkanPilihan() } }
        TextButton(onClick = onClick) { Text("Bersihkan", fontSize = 12.sp) }
    }
}
