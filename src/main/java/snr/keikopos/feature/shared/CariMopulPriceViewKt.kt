/*
 * Renders a keyboard-driven price lookup over the controller's sellable PPOB products and hands
 * the chosen product back through onPilihItem. The visible list, the category groups and the brand
 * groups are all computed by the controller and cached with remember, keyed on the controller
 * fields each one depends on. controller.selectedIndex is shared state: it is reset whenever the
 * list changes, moved by the arrow keys in the search field, set by row clicks, and read both to
 * highlight a row and to pick one on Enter. scrollArah uses the caller's LazyListState to keep the
 * keyboard selection on screen, and the caller's FocusRequester is attached to the search field.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.feature.shared.controller.CariMopulPriceController
import snr.keikopos.global.isEnterFisik
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.models.MoPulPricelistModel
import snr.keikopos.ui2.components.ErpFilterChip
import snr.keikopos.ui2.components.ErpSearchField
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.ui2.theme.erpTabularTextStyle
import snr.keikopos.ui2.theme.rememberWinUiGlassPalette

// Pulsa/PPOB price lookup screen. It lays out the header, the search field with
// its status pill, the category and brand rows, and the product list, and it wires
// keyboard navigation and selection into the controller.
@Composable
fun CariMopulPriceViewErp(
    controller: CariMopulPriceController,
    focusSearch: FocusRequester,
    listState: LazyListState,
    onTutup: () -> Unit,
    onPilihItem: (MoPulPricelistModel) -> Unit,
    modifier: Modifier = Modifier
) {
    // These colours are resolved once per recomposition, and the toolbar, the rails and the
    // product card all reuse them, so switching style changes them together.
    val erp = rememberErpColors()
    val isGlass = isGlassStyle()
    val glass = rememberWinUiGlassPalette()
    val panelBg = if (isGlass) glass.glassPanelBg else erp.bgSurface
    val kartuBg = if (isGlass) glass.glassCardBg else erp.bgSurface
    val kartuBorder = if (isGlass) glass.glassBorderSubtle else erp.borderSubtle
    val coroutineScope = rememberCoroutineScope()

    // The keys listed here are the only triggers for recomputing daftarTampil; if daftarTampil
    // starts reading other controller state, that state must be added as a key or the shown list
    // goes stale.
    val daftar = remember(
        controller.semuaJual,
        controller.kategoriTerpilih,
        controller.merekTerpilih,
        controller.searchInput.text
    ) {
        controller.daftarTampil()
    }
    // Category groups depend only on the full list, while brand groups also change with the
    // selected category.
    val grupKategori = remember(controller.semuaJual) { controller.grupKategori() }
    val grupMerek = remember(controller.semuaJual, controller.kategoriTerpilih) { controller.grupMerek() }
    // This is read without remember, so it is re-evaluated on every recomposition; it decides
    // whether the rails and the match-count line are shown.
    val cari = controller.cariAktif()

    // Each new list puts the selection on the first row, or on -1 when the list is empty so Enter
    // picks nothing. The effect runs after composition, so for one frame the old index can exceed
    // the new list; the indices check on Enter covers that.
    LaunchedEffect(daftar) {
        controller.selectedIndex = if (daftar.isNotEmpty()) 0 else -1
    }

    // Keeps the selected row visible after keyboard navigation
    fun scrollArah(indexBaru: Int) {
        coroutineScope.launch {
            val layoutInfo = listState.layoutInfo
            val firstVisibleIndex = listState.firstVisibleItemIndex
            // When no item is visible, the last visible index falls back to the first, so the span
            // counts as zero.
            val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: firstVisibleIndex
            when {
                // Moving below the viewport scrolls so the new row lands at the bottom. For
                // example, with rows 10 to 19 visible and indexBaru 20, it scrolls to 20 - (19 -
                // 10) = 11, which shows rows 11 to 20. coerceAtLeast keeps the target from going
                // negative.
                indexBaru > lastVisibleIndex -> listState.scrollToItem(
                    (indexBaru - (lastVisibleIndex - firstVisibleIndex)).coerceAtLeast(0)
                )
                // Moving above the viewport makes the new row the first visible one; a row already
                // in view causes no scroll.
                indexBaru < firstVisibleIndex -> listState.scrollToItem(indexBaru)
            }
        }
    }

    // imePadding lifts the whole screen above the on-screen keyboard, and the canvas background is
    // only painted outside glass style.
    Column(
        modifier = modifier
            .fillMaxSize()
            .imePadding()
            .then(if (isGlass) Modifier else Modifier.background(erp.bgCanvas)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) {
            // Arguments are the title, the subtitle and the close callback.
            LocalHeaderSection(
                "Data Pulsa/PPOB",
                "Cari harga Pulsa/PPOB",
                onTutup
            )
        }

        // ── Toolbar: pencarian + jumlah ──────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(panelBg)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The search field owns all keyboard navigation through its preview handler, so the
            // list rows never need focus.
            ErpSearchField(
                value = controller.searchInput.text,
                onValueChange = { controller.ubahPencarian(it) },
                placeholder = "Ketik kode, merek, nama produk, nominal, atau kategori...",
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(focusSearch)
                    .onPreviewKeyEvent { event ->
                        when {
                            // Only key-down is handled; other event types return false and reach
                            // the text field untouched.
                            event.type != KeyEventType.KeyDown -> false
                            // Down stops at the last row but still consumes the key, so the text
                            // cursor never moves. With 3 rows, index 2 stays 2.
                            event.key == Key.DirectionDown -> {
                                if (controller.selectedIndex < daftar.size - 1) {
                                    controller.selectedIndex += 1
                                    scrollArah(controller.selectedIndex)
                                }
                                true
                            }
                            event.key == Key.DirectionUp -> {
                                // Up stops at row 0, and an empty list (-1) stays at -1.
                                if (controller.selectedIndex > 0) {
                                    controller.selectedIndex -= 1
                                    scrollArah(controller.selectedIndex)
                                }
                                true
                            }
                            // Enter picks the highlighted product only when the index is inside
                            // the current list.
                            isEnterFisik(event) -> {
                                if (controller.selectedIndex in daftar.indices) {
                                    onPilihItem(daftar[controller.selectedIndex])
                                }
                                true
                            }
                            // Escape or Back closes the screen through the same callback as the
                            // header.
                            event.key == Key.Escape || event.key == Key.Back -> {
                                onTutup()
                                true
                            }
                            else -> false
                        }
                    },
                onClear = { controller.ubahPencarian("") }
            )
            // The pill counts every sellable product, not only the rows matching the current
            // search or filters.
            ErpStatusPill(text = "${controller.semuaJual.size} Produk", tone = ErpPillTone.INFO)
        }

        // ── Rail kategori operator — muncul hanya saat tidak sedang mencari ──
        if (!cari && controller.semuaJual.isNotEmpty()) {
            // Chips show each category with its count, and the selected chip compares by name.
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(panelBg)
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // nama is the item key, so each category name in grupKategori has to be
                // unique.
                items(grupKategori, key = { it.nama }) { grup ->
                    ErpFilterChip(
                        text = "${grup.nama} (${grup.jumlah})",
                        selected = controller.kategoriTerpilih == grup.nama,
                        onClick = { controller.pilihKategori(grup.nama) }
                    )
                }
            }

            // ── Pilihan merek ──
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(panelBg)
                    .padding(horizontal = 12.dp, vertical = 4.dp)
            ) {
                // The brand picker gets the brands of the current category and reports the clicked
                // brand to pilihMerek.
                KotakMerekPpob(
                    grupMerek,
                    controller.merekTerpilih,
                    { controller.pilihMerek(it) }
                )
            }
        }

        // ── Daftar produk ────────────────────────────────────────────
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Branch order matters: a refresh in progress shows the spinner even when the list is
            // empty, so the empty message never flashes during loading.
            when {
                controller.isRefreshing -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = erp.accentPrimary,
                        strokeWidth = 2.dp
                    )
                }
                daftar.isEmpty() -> {
                    // The sale-filter message appears only when the catalog has products but the
                    // filter left none sellable; every other empty case shows the generic text.
                    val pesanKosong = if (
                        controller.saringanAktif &&
                        controller.jumlahKatalog > 0 &&
                        controller.semuaJual.isEmpty()
                    ) {
                        "Tidak ada produk yang lolos Saringan jual PPOB (Pengaturan → PPOB)."
                    } else {
                        "Tidak ada data"
                    }
                    Text(
                        text = pesanKosong,
                        modifier = Modifier.align(Alignment.Center),
                        color = erp.textMuted,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                else -> {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(8.dp))
                            .background(kartuBg)
                            .border(1.dp, kartuBorder, RoundedCornerShape(8.dp))
                    ) {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            state = listState,
                            contentPadding = PaddingValues(vertical = 2.dp)
                        ) {
                            // Each row is keyed by product code plus brand, and LazyColumn rejects
                            // duplicate keys, so that pair must be unique within daftar.
                            itemsIndexed(daftar, key = { _, item -> "${item.soft_product_kode}-${item.brand}" }) { index, item ->
                                BarisProdukPpobErp(
                                    item = item,
                                    isSelected = index == controller.selectedIndex,
                                    onClick = {
                                        controller.selectedIndex = index
                                        onPilihItem(item)
                                    }
                                )
                                // The divider is drawn between rows only, never after the last
                                // one.
                                if (index < daftar.lastIndex) {
                                    Box(Modifier.fillMaxWidth().height(1.dp).background(erp.borderSubtle))
                                }
                            }
                        }
                    }
                }
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp)
                .padding(bottom = 10.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // This shows when the sale filter hides part of the catalog. For example, with 120
            // catalog products and 90 sellable it reads "90 dari 120".
            if (controller.saringanAktif && controller.jumlahKatalog > controller.semuaJual.size) {
                Text(
                    text = "Saringan jual PPOB aktif: ${controller.semuaJual.size} dari ${controller.jumlahKatalog} produk katalog (Pengaturan → PPOB).",
                    color = erp.textMuted,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            if (cari) {
                // While searching, this compares the matched rows with all sellable products.
                Text(
                    text = "Menampilkan ${daftar.size} dari ${controller.semuaJual.size} produk yang boleh dijual.",
                    color = erp.textMuted,
                    style = erpTabularTextStyle(MaterialTheme.typography.labelSmall)
                )
            }
            // The hint is always shown and matches the keys handled in the search field.
            Text(
                text = "Panah Atas/Bawah untuk navigasi, Enter untuk memilih, Esc untuk batal",
                color = erp.textMuted,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}
