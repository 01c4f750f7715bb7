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
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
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
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.launch

import snr.keikopos.feature.shared.controller.CariMopulPriceController
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.isEnterFisik
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.models.MoPulPricelistModel
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.components.ErpSearchField
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.ui2.theme.erpTabularTextStyle
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.ui2.theme.rememberWinUiGlassPalette

/**
 * Desktop layouts hand everything to CariMopulPriceViewErp and return early, so nothing below this
 * branch runs there.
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
        return
    }

    val colors = rememberErpColors()
    val isGlass = isGlassStyle()
    val glass = rememberWinUiGlassPalette()
    val scope = rememberCoroutineScope()

    // The visible list is recomputed only when one of these keys changes: the sellable products,
    // the chosen category, the chosen brand or the search text. Any other state that daftarTampil
    // reads will not refresh it.
    val daftar = remember(controller.semuaJual, controller.kategoriTerpilih, controller.merekTerpilih, controller.searchInput.text) {
        controller.daftarTampil()
    }
    val grupKategori = remember(controller.semuaJual) { controller.grupKategori() }
    // The brand groups depend on the chosen category, so they are keyed on it as well as on the
    // product list.
    val grupMerek = remember(controller.semuaJual, controller.kategoriTerpilih) { controller.grupMerek() }
    val cari = controller.cariAktif()

    // Every new filtered list puts the selection back on the first row. An empty list gets -1, so
    // Enter selects nothing.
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
                        when {
                            // Down stops at the last row. With an empty list, size - 1 is -1, so
                            // an index of -1 never moves.
                            keyEvent.key == Key.DirectionDown -> {
                                if (controller.selectedIndex < daftar.size - 1) {
                                    controller.selectedIndex++
                                    scope.launch {
                                        // animateScrollToItem suspends, so it runs in the
                                        // composition's scope and keeps the selected row in view.
                                        listState.animateScrollToItem(controller.selectedIndex)
                                    }
                                }
                                // The arrow key is consumed even at the ends of the list, so the
                                // search field never gets it.
                                true
                            }
                            keyEvent.key == Key.DirectionUp -> {
                                if (controller.selectedIndex > 0) {
                                    controller.selectedIndex--
                                    scope.launch {
                                        listState.animateScrollToItem(controller.selectedIndex)
                                    }
                                }
                                true
                            }
                            keyEvent.isEnterFisik() -> {
                                // The selection can be -1 or stale while the list is changing, so
                                // it is checked against the current indices before use.
                                if (controller.selectedIndex in daftar.indices) {
                                    onPilihItem(daftar[controller.selectedIndex])
                                }
                                true
                            }
                            // Both Escape and the hardware Back key close the view.
                            keyEvent.key == Key.Escape || keyEvent.key == Key.Back -> {
                                onTutup()
                                true
                            }
                            else -> false
                        }
                    },
                onClearQuery = { controller.ubahPencarian("") }
            )
            ErpStatusPill(
                text = "${controller.semuaJual.size} Produk",
                tone = ErpPillTone.INFO
            )
        }

        // The category chips and brand box show only when no search is active and there are
        // products to group.
        if (!cari && controller.semuaJual.isNotEmpty()) {
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (isGlass) glass.glassPanelBg else colors.bgSurface)
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Chips are keyed by category name, and Compose rejects duplicate keys in one
                // list, so the names must be unique.
                items(grupKategori, key = { it.nama }) { chip ->
                    ChipKategoriPpob(
                        kategori = chip,
                        terpilih = chip.nama == controller.kategoriTerpilih,
                        onClick = {
                            controller.kategoriTerpilih = if (chip.nama == controller.kategoriTerpilih) {
                                null
                            } else {
                                chip.nama
                            }
                            controller.merekTerpilih = null
                        }
                    )
                }
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (isGlass) glass.glassPanelBg else colors.bgSurface)
                    .padding(horizontal = 12.dp, vertical = 4.dp)
            ) {
                KotakMerekPpob(
                    grup = grupMerek,
                    merekTerpilih = controller.merekTerpilih,
                    onMerekClick = { nama ->
                        controller.merekTerpilih = if (nama == controller.merekTerpilih) null else nama
                    }
                )
            }
        }

        Box(modifier = Modifier.weight(1f).padding(12.dp)) {
            // The loading spinner takes precedence over the empty-list message.
            if (controller.isRefreshing) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = colors.accentPrimary,
                    strokeWidth = 2.dp
                )
            } else if (daftar.isEmpty()) {
                Text(
                    text = when {
                        // This names the sales filter as the cause only when the catalog has items
                        // but none pass the filter. Every other empty case shows the plain
                        // message.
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
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        contentPadding = PaddingValues(vertical = 2.dp)
                    ) {
                        // Rows are keyed by idBarang, so ids must be unique within daftar. The row
                        // index is taken from daftar so it matches selectedIndex.
                        items(daftar, key = { it.idBarang }) { item ->
                            val indeks = daftar.indexOf(item)
                            BarisHasilFormalPpob(
                                item = item,
                                terpilih = controller.selectedIndex == indeks,
                                klikBaris = { onPilihItem(item) }
                            )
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
            // This note appears only when the filter hides part of the catalog, for example "40
            // dari 120" when 120 catalog items leave 40 sellable.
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
            if (cari) {
                // The count is of search matches against all sellable products, for example 7 of
                // 40.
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
