package snr.keikopos.feature.shared

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.feature.shared.controller.CariBarangController
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.models.v_BarangModel
import snr.keikopos.theme.isianTegas
import snr.keikopos.theme.teksRedup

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
    val isDesktopLayout = CommonUiDimens.isDesktopLayoutActive()

    if (isDesktopLayout) {
        // On desktop layouts the ERP variant owns the whole screen and gets every parameter
        // unchanged, so a new parameter has to be forwarded here as well.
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
        // Returning early means none of the state, effects or key handlers below are created for
        // the desktop layout.
        return
    }

    // This scope belongs to the composition, so scrolls launched from the key handlers are
    // cancelled when the view leaves the screen.
    val scope = rememberCoroutineScope()

    // Get barangList langsung - Compose tracks perubahannya otomatis
    val barangList = controller.barangList

    // Scroll ke selectedIndex saat berubah
    LaunchedEffect(controller.selectedIndex) {
        // A selectedIndex below zero means nothing is selected, and an empty list has nothing to
        // scroll to, so no scroll is attempted in either case.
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
                // The total is reset at each drag start, so only the current gesture counts.
                // Negative values mean a leftward drag, so a swipe more than 100 px to the left
                // closes the view, while a rightward swipe never does.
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
            onTutup = onTutup
        )

        // Search input
        CustomInput(
            value = controller.searchInput.text,
            onValueChange = { onSearchTextChanged(controller, it) },
            label = "Pencarian Barang",
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusSearch)
                .onPreviewKeyEvent { keyEvent ->
                    if (keyEvent.type == KeyEventType.KeyDown) {
                        // Returning true stops the key from reaching the text field, and returning
                        // false lets the field and the system handle it as usual.
                        when (keyEvent.key) {
                            Key.DirectionDown -> {
                                // Panah bawah - navigate ke item berikutnya
                                if (barangList.isNotEmpty()) {
                                    // The index is clamped to the last item, and a value of -1
                                    // moves to 0. For example, with 5 items, index 4 stays at 4.
                                    controller.selectedIndex = minOf(controller.selectedIndex + 1, barangList.size - 1)
                                    true  // Sudah di-handle
                                } else {
                                    false  // Biar OS yang handle
                                }
                            }
                            Key.DirectionUp -> {
                                // Kunci panah atas mengurangi index (arah ke atas)
                                if (barangList.isNotEmpty()) {
                                    // The index is clamped at 0, so pressing Up with nothing
                                    // selected (-1) also selects the first item.
                                    controller.selectedIndex = maxOf(controller.selectedIndex - 1, 0)
                                    true  // Sudah di-handle
                                } else {
                                    false  // Biar OS yang handle
                                }
                            }
                            Key.Enter, Key.NumPadEnter -> {
                                // Enter: Pilih item yang dipilih. Jika item tdk dipilih maka tekan enter 2x untuk submit
                                when {
                                    // The range check keeps a stale index from a longer, earlier
                                    // list from being used after the list shrinks.
                                    controller.selectedIndex >= 0 && controller.selectedIndex < barangList.size -> {
                                        onPilihItem(barangList[controller.selectedIndex])
                                        true  // Sudah di-handle, jangan teruskan ke action Enter
                                    }
                                    // With no selection, the first Enter selects item 0 and moves
                                    // focus to the list, so the second Enter is handled by the
                                    // list's own handler and picks that item.
                                    barangList.isNotEmpty() -> {
                                        controller.selectedIndex = 0
                                        // The scroll is a suspend call and this handler is not, so
                                        // it runs in the composition scope.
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
                        // Only KeyDown is acted on. KeyUp and other event types are passed on
                        // untouched, so each press triggers one action.
                        false
                    }
                },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { onSearchDone(controller, barangList, multiSelectEnabled, onPilihItem, this) }),
            placeholder = "Cari nama atau kode...",
            leadingContent = searchSingletonLambda,
            trailingContent = { searchInputContent(controller) }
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
            // The selection bar shows only when multi-select is on and something is selected, the
            // same rule used for the submit button below.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = isianTegas(MaterialTheme.colorScheme.primaryContainer)
            ) {
                selectionBarContent(controller)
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
            // While refreshing, the spinner replaces the list, and the result count above is
            // hidden too, so stale numbers are never shown.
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
                                    tint = teksRedup(MaterialTheme.colorScheme.outline)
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
                                            Key.DirectionDown -> {
                                                // At the last item, Down is still consumed, so focus
                                                // stays in the list instead of moving to the next
                                                // focusable element.
                                                if (controller.selectedIndex < barangList.size - 1) {
                                                    // The index is increased before the scroll is
                                                    // launched, so the helper reads the new index.
                                                    controller.selectedIndex++
                                                    scope.launch { scrollToNextItem(listState, controller) }
                                                }
                                                true
                                            }
                                            Key.DirectionUp -> {
                                                // Kunci panah atas mengurangi index (arah ke atas)
                                                if (controller.selectedIndex > 0) {
                                                    // The index is decreased before the scroll is
                                                    // launched, so the helper reads the new index.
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
                            barangListItems(barangList, controller, multiSelectEnabled, showHPP, currentLokasi, tampilkanStokPencarian, showHargaInput, hargaLabel, flexiblePrice, onPilihItem)
                        }

                        // Pagination row
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = CommonUiDimens.spacingXs),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Prev is disabled on page 1, and Next is disabled once currentPage
                            // reaches totalPages. When totalPages is 0 or 1, both buttons are
                            // disabled.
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
    // The list scrolls to the top first, and focus is requested only after that scroll has
    // finished.
    listState.animateScrollToItem(0)
    // Gunakan try-catch pada focusRequester() untuk mencegah IllegalStateException jika composable destroyed
    runCatching { focusList.requestFocus() }
}

private suspend fun scrollToNextItem(listState: LazyListState, controller: CariBarangController) {
    // The caller has already advanced selectedIndex, so this looks one item past the new
    // selection. For example, if the selection is now 7, the helper checks item 8: if the last
    // visible item is 8, no scroll happens; if it is 7, the list scrolls.
    val nextIndex = controller.selectedIndex + 1
    val layoutInfo = listState.layoutInfo
    val visibleItems = layoutInfo.visibleItemsInfo

    // If nothing is laid out yet, the list also scrolls, as a fallback.
    if (visibleItems.isEmpty() || nextIndex > visibleItems.last().index) {
        // This is a fixed 100 px nudge rather than a jump to an index, so a single press may leave
        // a tall item only partly shown.
        listState.scrollBy(100f)
    }
}

private suspend fun scrollToPreviousItem(listState: LazyListState, controller: CariBarangController) {
    // selectedIndex has already been decreased by the caller, so prevIndex is the item just above
    // the new selection.
    val prevIndex = controller.selectedIndex - 1
    when {
        // Reaching the first item jumps straight to the top without animation, so any list padding
        // above it comes into view as well.
        controller.selectedIndex == 0 -> listState.scrollToItem(0)
        // The list scrolls only when the item above the selection lies above the first visible
        // item. When nothing is visible, the fallback of 0 makes this condition false, so no
        // scroll happens.
        prevIndex >= 0 && prevIndex < (listState.layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: 0) -> {
            listState.animateScrollToItem(prevIndex)
        }
    }
}

/**
 * As a top-level value, this is created once, so every recomposition passes the same lambda
 * instance to CustomInput.
 */
private val searchSingletonLambda: @Composable () -> Unit = {
    Icon(
        Icons.Default.Search,
        null,
        tint = teksRedup(MaterialTheme.colorScheme.outline)
    )
}
