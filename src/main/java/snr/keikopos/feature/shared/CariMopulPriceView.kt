/*
 * Renders a searchable PPOB/pulsa price list driven by a CariMopulPriceController and hands the
 * chosen product back through onPilihItem. On desktop layouts the entry composable delegates to
 * CariMopulPriceViewErp. Otherwise it builds a header, a search field with keyboard navigation,
 * category chips and a brand box, the product list and footer hints. The visible list is
 * recomputed from the controller's products, chosen category, chosen brand and search text, and
 * the controller's selectedIndex is reset whenever that list changes. Arrow keys then move
 * selectedIndex and Enter picks the row at that index. The LazyListScope helpers emit the chip row
 * and the product rows keyed by product code.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import snr.keikopos.feature.shared.controller.CariMopulPriceController
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.isEnterFisik
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.models.MoPulPricelistModel
import snr.keikopos.shared.ppob.GrupPpob
import snr.keikopos.shared.ppob.SaringanJualPpob
import snr.keikopos.ui2.components.ErpBadge
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.components.ErpSearchField
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.ui2.theme.erpTabularTextStyle
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.ui2.theme.rememberWinUiGlassPalette

/**
 * Entry screen: focusSearch goes to the search field, and listState is shared between the
 * LazyColumn and the key handler so that arrow-key moves can scroll the list. onTutup is called
 * for back, Escape and the header's back action.
 */
@Composable
fun CariMopulPriceView(
    controller: CariMopulPriceController,
    focusSearch: FocusRequester,
    listState: LazyListState,
    onTutup: () -> Unit,
    onPilihItem: (MoPulPricelistModel) -> Unit,
    modifier: Modifier = Modifier
) {
    // Desktop and mobile layouts are chosen once per composition from this flag.
    val isDesktop = CommonUiDimens.isDesktopLayoutActive()
    if (isDesktop) {
        CariMopulPriceViewErp(
            controller = controller,
            focusSearch = focusSearch,
            listState = listState,
            onTutup = onTutup,
            onPilihItem = onPilihItem,
            modifier = modifier
        )
        // Returning here keeps the mobile layout below from also composing on desktop.
        return
    }

    val colors = rememberErpColors()
    val isGlass = isGlassStyle()
    val glass = rememberWinUiGlassPalette()
    val scope = rememberCoroutineScope()

    // The list is recomputed only when one of these four keys changes. Typing changes
    // searchInput.text, and selecting a category or brand changes the other keys.
    val daftar = remember(controller.semuaJual, controller.kategoriTerpilih, controller.merekTerpilih, controller.searchInput.text) {
        controller.daftarTampil()
    }
    val grupKategori = remember(controller.semuaJual) { controller.grupKategori() }
    // Brands depend on the chosen category, so the brand groups are rebuilt when the category
    // changes as well as when the products change.
    val grupMerek = remember(controller.semuaJual, controller.kategoriTerpilih) { controller.grupMerek() }
    // While a search is active, the chips and the brand box are hidden and the match count is
    // shown in the footer.
    val cari = controller.cariAktif()

    // Runs each time a new list instance is produced, so the selection never points past the new
    // list. For example, a search that leaves 3 matches selects index 0, and a search with no
    // matches sets -1 so that Enter picks nothing.
    LaunchedEffect(daftar) {
        controller.selectedIndex = if (daftar.isNotEmpty()) 0 else -1
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .imePadding()
            .then(if (isGlass) Modifier else Modifier.background(colors.bgCanvas))
    ) {
        Box(modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) {
            LocalHeaderSection(
                title = "Data Pulsa/PPOB",
                subtitle = "Cari harga Pulsa/PPOB",
                onBack = onTutup
            )
        }

        // The search row holds the field plus a pill showing the total number of sellable
        // products.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (isGlass) glass.glassPanelBg else colors.bgSurface)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            ErpSearchField(
                value = controller.searchInput.text,
                onValueChange = { controller.ubahPencarian(it) },
                placeholder = "Ketik kode, merek, nama produk, nominal, atau kategori...",
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(focusSearch)
                    .onPreviewKeyEvent { keyEvent ->
                        if (keyEvent.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                        // Only KeyDown events reach this point, so each press moves the selection
                        // once. Returning true consumes the key so the text field does not also
                        // act on it.
                        when {
                            keyEvent.key == Key.DirectionDown -> {
                                // The selection stops at the last row. With 5 items, index 4 stays
                                // at 4. The scroll runs in a coroutine because animateScrollToItem
                                // suspends.
                                if (controller.selectedIndex < daftar.size - 1) {
                                    controller.selectedIndex++
                                    scope.launch {
                                        listState.animateScrollToItem(controller.selectedIndex)
                                    }
                                }
                                true
                            }
                            keyEvent.key == Key.DirectionUp -> {
                                // The selection stops at 0. From -1 (empty list), the Up key is
                                // consumed but changes nothing.
                                if (controller.selectedIndex > 0) {
                                    controller.selectedIndex--
                                    scope.launch {
                                        listState.animateScrollToItem(controller.selectedIndex)
                                    }
                                }
                                true
                            }
                            // This range check guards the -1 case and any index left over from an
                            // older list before the effect above resets it.
                            isEnterFisik(keyEvent) -> {
                                if (controller.selectedIndex in daftar.indices) {
                                    onPilihItem(daftar[controller.selectedIndex])
                                }
                                true
                            }
                            // Escape on a keyboard and the system Back key both close the screen.
                            keyEvent.key == Key.Escape || keyEvent.key == Key.Back -> {
                                onTutup()
                                true
                            }
                            else -> false
                        }
                    },
                onClear = { controller.ubahPencarian("") }
            )
            // This counts every sellable product (semuaJual), not just the current search matches.
            ErpStatusPill(
                text = "${controller.semuaJual.size} Produk",
                tone = ErpPillTone.INFO
            )
        }

        // Filters are shown only when not searching and when there is at least one sellable
        // product to group.
        if (!cari && controller.semuaJual.isNotEmpty()) {
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (isGlass) glass.glassPanelBg else colors.bgSurface)
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Emits the "semua" chip followed by one chip per category group.
                kategoriRow(grupKategori, controller)
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (isGlass) glass.glassPanelBg else colors.bgSurface)
                    .padding(horizontal = 12.dp, vertical = 4.dp)
            ) {
                // Picking a brand goes to the controller, which changes merekTerpilih and
                // therefore recomputes daftar.
                KotakMerekPpob(
                    grup = grupMerek,
                    terpilih = controller.merekTerpilih,
                    onPilih = { controller.pilihMerek(it) }
                )
            }
        }

        // weight(1f) gives the list all the height left between the filters and the footer.
        Box(modifier = Modifier.weight(1f).padding(12.dp)) {
            // While refreshing, the spinner replaces both the empty message and the list.
            if (controller.isRefreshing) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = colors.accentPrimary,
                    strokeWidth = 2.dp
                )
            } else if (daftar.isEmpty()) {
                Text(
                    text = when {
                        // The filter message appears only when the catalog has products but none
                        // passed the sale filter. For example, jumlahKatalog 120 with an empty
                        // semuaJual shows it. An empty catalog, or a search with no matches among
                        // sellable products, shows "Tidak ada data".
                        controller.saringanAktif &&
                            controller.jumlahKatalog > 0 &&
                            controller.semuaJual.isEmpty() ->
                            "Tidak ada produk yang lolos Saringan jual PPOB (Pengaturan → PPOB)."
                        else -> "Tidak ada data"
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
                        .border(
                            1.dp,
                            if (isGlass) glass.glassBorderSubtle else colors.borderSubtle,
                            RoundedCornerShape(8.dp)
                        )
                ) {
                    // This uses the same listState the key handler scrolls, so animateScrollToItem
                    // indices match the rows in daftar.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        contentPadding = PaddingValues(vertical = 2.dp)
                    ) {
                        itemsList(daftar, controller, onPilihItem)
                    }
                }
            }
        }

        // Footer notes on the filter and the search results, plus the keyboard hints.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp)
                .padding(bottom = 10.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // Shown only when the filter hides part of the catalog. For example, 80 sellable out
            // of 120 catalog products reads "80 dari 120".
            if (controller.saringanAktif &&
                controller.jumlahKatalog > controller.semuaJual.size
            ) {
                Text(
                    text = "Saringan jual PPOB aktif: ${controller.semuaJual.size} dari " +
                        "${controller.jumlahKatalog} produk katalog (Pengaturan → PPOB).",
                    color = colors.textMuted,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            // Compares the current matches with all sellable products. For example, 7 matches out
            // of 80 reads "Menampilkan 7 dari 80".
            if (cari) {
                Text(
                    text = "Menampilkan ${daftar.size} dari ${controller.semuaJual.size} produk yang boleh dijual.",
                    color = colors.textMuted,
                    style = erpTabularTextStyle(MaterialTheme.typography.labelSmall)
                )
            }
            Text(
                text = "Panah Atas/Bawah untuk navigasi, Enter untuk memilih, Esc untuk batal",
                color = colors.textMuted,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

// Draws a single selectable price-list row: the product name, details and the operator,
// code and category badges on the left, and the price on the right, followed by a divider.
@Composable
private fun BarisProdukPpobStandar(
    item: MoPulPricelistModel,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    val colors = rememberErpColors()
    val backgroundRow = if (isSelected) colors.bgSelected else Color.Transparent

    Column(Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(backgroundRow)
                .clickable(onClick = onClick)
                .padding(horizontal = 12.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                // Falls back to the product code when the derived name is blank, so the title line
                // is never empty.
                val productName = SaringanJualPpob.namaProduk(item).ifBlank { item.kode }
                Text(
                    text = productName,
                    style = MaterialTheme.typography.bodyMedium.copy(fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold),
                    color = colors.textPrimary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // Details that are empty or just "-" are not shown
                val details = item.details.trim().takeIf { it.isNotEmpty() && it != "-" }
                if (details != null) {
                    Text(
                        text = details,
                        style = MaterialTheme.typography.labelSmall,
                        color = colors.textMuted,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }

                Row(
                    modifier = Modifier.padding(top = 3.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The operator badge is omitted when blank. The code badge is always drawn.
                    if (item.operator.isNotBlank()) {
                        ErpBadge(text = item.operator, color = colors.accentPrimary)
                    }
                    ErpBadge(text = item.kode, color = colors.textSecondary)
                    if (item.tipe.isNotBlank()) {
                        // The raw tipe is shown through gayaKategoriPpob's label rather than
                        // as-is.
                        ErpBadge(text = gayaKategoriPpob(item.tipe).label, color = colors.semanticWarning)
                    }
                }
            }

            // The price stays on one line in tabular figures so amounts line up down the list.
            Text(
                text = formatCurrency(item.harga),
                style = erpTabularTextStyle(
                    MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
                ),
                color = colors.textPrimary,
                maxLines = 1,
            )
        }
        // Each row ends with its own divider, including the last one.
        HorizontalDivider(color = colors.borderSubtle, thickness = 1.dp)
    }
}

/**
 * Draws the same row as BarisProdukPpobStandar: name or code, optional details,
 * operator/code/category badges and the price. It is internal so other files in the module can
 * reuse it, and it is the row drawn by erpItemsList.
 */
@Composable
internal fun BarisProdukPpobErp(
    item: MoPulPricelistModel,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    val colors = rememberErpColors()
    Column(Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (isSelected) colors.bgSelected else Color.Transparent)
                .clickable(onClick = onClick)
                .padding(horizontal = 12.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Column(Modifier.weight(1f)) {
                // Nama produk = judul utama; kode dipakai bila nama kosong
                // (details = deskripsi jadi subtitle)
                val namaProduk = SaringanJualPpob.namaProduk(item).ifBlank { item.kode }
                Text(
                    text = namaProduk,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold, fontSize = 12.5.sp),
                    color = colors.textPrimary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // Trimmed details that are empty or just "-" are skipped rather than shown as a
                // subtitle.
                val deskripsiProduk = item.details.trim().takeIf { it.isNotEmpty() && it != "-" }
                if (deskripsiProduk != null) {
                    Text(
                        text = deskripsiProduk,
                        style = MaterialTheme.typography.labelSmall,
                        color = colors.textMuted,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // Badge metadata: operator / kode / kategori
                Row(
                    modifier = Modifier.padding(top = 3.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    if (item.operator.isNotBlank()) {
                        ErpBadge(item.operator, colors.accentPrimary)
                    }
                    ErpBadge(item.kode, colors.textSecondary)
                    // The category badge appears only for a non-blank tipe and uses the mapped
                    // label.
                    if (item.tipe.isNotBlank()) {
                        ErpBadge(gayaKategoriPpob(item.tipe).label, colors.semanticWarning)
                    }
                }
            }
            Text(
                text = formatCurrency(item.harga),
                style = erpTabularTextStyle(MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)),
                color = colors.textPrimary,
                maxLines = 1,
            )
        }
        HorizontalDivider(thickness = 1.dp, color = colors.borderSubtle)
    }
}

// Helpers for the price-list search views: the category chip row and the
// product list keyed by product code.
private fun LazyListScope.kategoriRow(
    grupKategori: List<GrupPpob>,
    controller: CariMopulPriceController,
) {
    // The leading "semua" chip is active when no category is chosen, and its count is every
    // sellable product.
    item {
        ChipKategoriPpob(
            tipe = "semua",
            aktif = controller.kategoriTerpilih.isEmpty(),
            onClick = remember(controller) { { controller.pilihSemuaKategori() } },
            jumlah = controller.semuaJual.size,
        )
    }
    // Chips are keyed by the lower-cased group name.
    items(
        items = grupKategori,
        key = { it.nama.lowercase() },
    ) { grup ->
        val selected = controller.kategoriTerpilih.equals(grup.nama, ignoreCase = true)
        // The lambda is remembered per selection state, so one tap toggles. Tapping an unselected
        // "Pulsa" chip passes "Pulsa", and tapping it again while active passes "" to clear the
        // category.
        val onPilih = remember(controller, grup.nama, selected) {
            {
                controller.pilihKategori(if (selected) "" else grup.nama)
                // The explicit Unit makes the lambda return Unit whatever pilihKategori returns.
                Unit
            }
        }
        ChipKategoriPpob(
            tipe = grup.nama,
            aktif = selected,
            onClick = onPilih,
            jumlah = grup.daftar.size,
        )
    }
}

/**
 * isSelected compares each row's position in daftar, so selectedIndex must index this same list.
 * For example, 2 highlights the third row shown here.
 */
private fun LazyListScope.itemsList(
    daftar: List<MoPulPricelistModel>,
    controller: CariMopulPriceController,
    onPilihItem: (MoPulPricelistModel) -> Unit,
) {
    // Row keys are product codes, so each kode in daftar must be unique. Compose rejects duplicate
    // keys in one lazy list.
    itemsIndexed(
        items = daftar,
        key = { _, item -> item.kode },
    ) { index, item ->
        BarisProdukPpobStandar(
            item = item,
            isSelected = index == controller.selectedIndex,
            onClick = remember(controller, item.kode, item) { { onPilihItem(item) } },
        )
    }
}

/**
 * Emits the same chips as kategoriRow, with the same "semua" rule, toggle and keys. A change to
 * chip behaviour has to be made in both.
 */
private fun LazyListScope.erpKategoriRow(
    grupKategori: List<GrupPpob>,
    controller: CariMopulPriceController,
) {
    // The "semua" chip is active when kategoriTerpilih is empty and shows the full sellable count.
    item {
        ChipKategoriPpob(
            tipe = "semua",
            aktif = controller.kategoriTerpilih.isEmpty(),
            onClick = remember(controller) { { controller.pilihSemuaKategori() } },
            jumlah = controller.semuaJual.size,
        )
    }
    // Chips are keyed by the lower-cased group name.
    items(
        items = grupKategori,
        key = { it.nama.lowercase() },
    ) { grup ->
        val selected = controller.kategoriTerpilih.equals(grup.nama, ignoreCase = true)
        // Remembered with selected as a key, so the toggle flips after each tap: a selected chip
        // sends "" and an unselected one sends its own name.
        val onPilih = remember(controller, grup.nama, selected) {
            {
                controller.pilihKategori(if (selected) "" else grup.nama)
                Unit
            }
        }
        ChipKategoriPpob(
            tipe = grup.nama,
            aktif = selected,
            onClick = onPilih,
            jumlah = grup.daftar.size,
        )
    }
}

/**
 * Same as itemsList but draws BarisProdukPpobErp rows. Each row's position in daftar is compared
 * with controller.selectedIndex, so the index must refer to this same list.
 */
private fun LazyListScope.erpItemsList(
    daftar: List<MoPulPricelistModel>,
    controller: CariMopulPriceController,
    onPilihItem: (MoPulPricelistModel) -> Unit,
) {
    // Rows are keyed by kode. For example, with selectedIndex 0 the first row in daftar is
    // highlighted, and tapping any row passes that item to onPilihItem.
    itemsIndexed(
        items = daftar,
        key = { _, item -> item.kode },
    ) { index, item ->
        BarisProdukPpobErp(
            item = item,
            isSelected = index == controller.selectedIndex,
            onClick = remember(controller, item.kode, item) { { onPilihItem(item) } },
        )
    }
}
