package snr.keikopos.feature.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.feature.shared.controller.CariBarangController
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.isEnterFisik
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.models.v_BarangModel
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.components.ErpSearchField
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.ui2.components.WinUiButton
import snr.keikopos.ui2.theme.erpTabularTextStyle
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.ui2.theme.rememberWinUiGlassPalette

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
    val colors = rememberErpColors()
    val isGlass = isGlassStyle()
    val glass = rememberWinUiGlassPalette()
    val scope           = rememberCoroutineScope()
    val barangList      = controller.barangList

    // Auto-scroll saat selectedIndex berubah
    LaunchedEffect(controller.selectedIndex) {
        // -1 means no row is selected, and scrolling on an empty list has no target. Because this
        // is keyed on selectedIndex, it also runs after the arrow keys in the list change the
        // index.
        if (controller.selectedIndex >= 0 && barangList.isNotEmpty())
            listState.animateScrollToItem(controller.selectedIndex)
    }

    val selectedSearchText = controller.searchInput.text

    Column(
        modifier = modifier
            .fillMaxSize()
            .imePadding()
            .then(if (!isGlass) Modifier.background(colors.bgCanvas) else Modifier)
            .pointerInput(Unit) {
                // Reset at each drag start so a new gesture never inherits distance from the
                // previous one. Leftward movement adds negative amounts: drags of -40 and -70 px
                // total -110, which is past -100 and closes the screen.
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

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (isGlass) glass.glassPanelBg else colors.bgSurface)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ErpSearchField(
                value = selectedSearchText,
                onValueChange = { searchTextChanged(controller, it) },
                placeholder = "Cari nama atau kode barang...",
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(focusSearch)
                    .onPreviewKeyEvent { ev ->
                        if (ev.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                        when {
                            ev.key == Key.DirectionDown -> {
                                // Returning false on an empty list leaves the arrow key to the
                                // text field.
                                if (barangList.isEmpty()) return@onPreviewKeyEvent false
                                // The index stays at or below the last row. From -1 it moves to 0.
                                controller.selectedIndex =
                                    (controller.selectedIndex + 1).coerceAtMost(barangList.size - 1)
                                true
                            }
                            ev.key == Key.DirectionUp -> {
                                if (barangList.isEmpty()) return@onPreviewKeyEvent false
                                // From -1 this gives 0 rather than -2, so Up also starts the
                                // selection at the first row.
                                controller.selectedIndex =
                                    (controller.selectedIndex - 1).coerceAtLeast(0)
                                true
                            }
                            // A valid selection is picked directly. Otherwise the first row is
                            // selected, the list scrolls to the top and focus moves to the list,
                            // so a second Enter picks from there. Enter is consumed even when the
                            // list is empty.
                            ev.isEnterFisik() -> {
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
                            // Escape and Back both leave the screen, the same as the header's back
                            // action and a left swipe.
                            ev.key == Key.Escape || ev.key == Key.Back -> {
                                onTutup()
                                true
                            }
                            else -> false
                        }
                    },
                onSearch = {
                    when {
                        // Each search action does only one thing. A changed text commits the term
                        // and goes back to page 1. Otherwise, with no selection, it selects row 0.
                        // Otherwise, in single-select mode, it picks the selected row. In
                        // multi-select mode the last case does nothing.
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

            // totalCount counts matches across all pages, while the footer counts only the rows on
            // this page.
            ErpStatusPill(
                text = "${controller.totalCount} Barang",
                tone = ErpPillTone.INFO
            )

            // The selection count and "Batal Semua" apply only in multi-select mode, and the
            // button appears only when something is selected.
            if (multiSelectEnabled) {
                ErpStatusPill(
                    text = "${controller.selectedItems.size} Dipilih",
                    tone = if (controller.selectedItems.isEmpty()) ErpPillTone.NEUTRAL else ErpPillTone.SUCCESS
                )
                if (controller.selectedItems.isNotEmpty()) {
                    WinUiButton(label = "Batal Semua", onClick = { controller.kosongkanPilihan() })
                }
            }
        }

        // The product-type chips appear only when there is more than one type to choose between.
        if (controller.allTipeProduk.size > 1) {
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (isGlass) glass.glassPanelBg else colors.bgSurface)
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) { lazyRowItems(controller, this) }
        }

        Box(
            modifier = Modifier
                .weight(1f)
                .padding(12.dp)
        ) {
            // While refreshing, the spinner takes the place of both the list and the empty
            // message.
            if (controller.isRefreshing) {
                CircularProgressIndicator(
                    modifier  = Modifier.align(Alignment.Center),
                    color     = colors.accentPrimary,
                    strokeWidth = 2.dp
                )
            } else if (barangList.isEmpty()) {
                // A blank term means the catalog itself is empty. Otherwise the message quotes the
                // term that found nothing.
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
                    LazyColumn(
                        state = listState,
                        modifier = Modifier
                            .weight(1f)
                            .focusRequester(focusList)
                            .onPreviewKeyEvent { ev ->
                                if (ev.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                                when {
                                    ev.key == Key.DirectionDown -> {
                                        // There is no wrap-around at either end. The key is still
                                        // consumed there, so it is not passed on.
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
                                    ev.isEnterFisik() -> {
                                        // Checking against indices covers -1 as well as an index
                                        // left over from a longer list.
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
                        lazyColumnItems(
                            barangList, controller, multiSelectEnabled, showHPP,
                            currentLokasi, tampilkanStokPencarian,
                            showHargaInput, hargaLabel, flexiblePrice, onPilihItem, this
                        )
                    }

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(if (isGlass) glass.glassPanelBg else colors.bgElevated)
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Paging is disabled at both ends: previous on page 1, next on the last
                        // page.
                        WinUiButton(label = "‹ Sebelumnya", onClick = { controller.halamanSebelumnya() }, enabled = controller.currentPage > 1)
                        Text(
                            text = "Halaman ${controller.currentPage} / ${controller.totalPages}",
                            color = colors.textSecondary,
                            style = erpTabularTextStyle(MaterialTheme.typography.labelMedium)
                        )
                        WinUiButton(label = "Berikutnya ›", onClick = { controller.halamanBerikutnya() }, enabled = controller.currentPage < controller.totalPages)
                        Spacer(Modifier.weight(1f))
                        Text(
                            text = "${barangList.size} baris ditampilkan",
                            color = colors.textMuted,
                            style = erpTabularTextStyle(MaterialTheme.typography.labelSmall)
                        )
                    }
                }
            }
        }

        // Submit is shown only when at least one item is selected, so onSubmitMulti is never
        // offered with an empty selection.
        if (multiSelectEnabled && controller.selectedItems.isNotEmpty()) {
            ErpButton(
                text = "TAMBAH ${controller.selectedItems.size} BARANG KE $multiSelectSubmitLabel",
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
