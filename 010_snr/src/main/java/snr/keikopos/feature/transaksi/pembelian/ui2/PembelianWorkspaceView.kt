package snr.keikopos.feature.transaksi.pembelian.ui2

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.transaksi.pembelian.controller.PembelianUiController
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.ui2.theme.rememberWinUiGlassPalette

/**
 * Workspace Pembelian utama.
 *
 * Shortcut keyboard:
 *   F4  → Cari supplier
 *   F5  → Cari barang
 *   F6  → OCR struk
 *   F7  → Import Excel
 *   F8  → Export template
 *   F10 → Simpan
 *   F2/F9 → Toggle riwayat
 *   Esc → Batal edit item aktif / tutup detail mobile / batal transaksi
 *
 * Layout responsif: di mobile (lebar < 720dp) detail item tampil sebagai tray
 * di atas daftar item.
 *
 * Wired ke PembelianUiController.
 */
@Composable
fun PembelianWorkspaceView(
    controller: PembelianUiController,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
) {
    val colors     = rememberErpColors()
    val isGlass    = isGlassStyle()
    val glass      = rememberWinUiGlassPalette()

    // State tray detail mobile, info header tambahan, dan item terpilih
    var showMobileDetail by remember { mutableStateOf(false) }
    var showExtraHeaderInfo by remember { mutableStateOf(false) }
    // Selection lives here rather than inside the list, so the main list and the mobile tray list
    // share the same selected item. It starts as null.
    var selectedItemKey by remember { mutableStateOf<String?>(null) }
    // Starts at -1 before any item has been selected.
    var selectedItemIndex by remember { mutableIntStateOf(-1) }
    val focusBarcode =
        remember { FocusRequester() }
    val focusQty = remember { FocusRequester() }
    val focusSatuan = remember { FocusRequester() }
    val focusHpp = remember { FocusRequester() }
    val focusDisc1 = remember { FocusRequester() }
    val focusDisc2 = remember { FocusRequester() }

    // Pada Style Glass latar dibiarkan transparan; selain itu pakai warna kanvas.
    val rootModifier = modifier
        .fillMaxSize()
        .then(if (isGlass) Modifier else Modifier.background(colors.bgCanvas))

    // The handler is keyed only on controller, so it is not rebuilt when showMobileDetail changes.
    // It still sees the current value because the read goes through the remembered state delegate,
    // not a captured copy.
    val rootKeyHandler: (KeyEvent) -> Boolean = remember(controller) {
        { event: KeyEvent ->
            if (event.type != KeyEventType.KeyDown) false else when (event.key) {
                Key.F5  -> {
                    controller.onOpenFindBarang()
                    true
                }
                Key.F4  -> {
                    controller.onOpenFindSupplier()
                    true
                }
                Key.F6  -> {
                    controller.onOpenOcr()
                    true
                }
                Key.F7  -> {
                    controller.onOpenExcelImport()
                    true
                }
                Key.F8  -> {
                    controller.onOpenExportTemplate()
                    true
                }
                // F10 saves through the same controller call that the footer's save button uses.
                Key.F10 -> {
                    controller.onSimpan()
                    true
                }
                // F9 and F2 both toggle history; either key has the same effect.
                Key.F9, Key.F2 -> {
                    controller.onToggleRiwayat()
                    true
                }
                // The order sets priority. An item being edited is cancelled first, then an open
                // mobile tray is closed, and only when neither applies is the whole transaction
                // cancelled with onBatal. Esc is always consumed.
                Key.Escape -> {
                    if (controller.isEditingItem()) {
                        controller.onCancelEditItem()
                        true
                    } else if (showMobileDetail) {
                        showMobileDetail = false
                        true
                    } else {
                        controller.onBatal()
                        true
                    }
                }
                else -> false
            }
        }
    }

    // onPreviewKeyEvent runs before the focused child's own key handling. The shortcuts therefore
    // fire even while a text field inside the workspace has focus. Returning true keeps that key
    // from reaching the field.
    BoxWithConstraints(
        modifier = rootModifier.onPreviewKeyEvent(rootKeyHandler)
    ) {
        val state = controller.state
        // maxWidth comes from BoxWithConstraints, so crossing 720dp on resize or rotation switches
        // layouts on the next composition. The remembered state, including showMobileDetail,
        // carries over.
        val isMobile = maxWidth < 720.dp
        val tabletBudget = showExtraHeaderInfo
        // Ringkasan total dihitung dari daftar item
        val totalBarang = state.daftarItem.distinctBy { it.itemKey }.size
        // qty is text, and values that don't parse as a whole number add 0. For example, "3", "2"
        // and "abc" total 5, and "1.5" also counts as 0.
        val totalQty = state.daftarItem.sumOf { it.qty.toLongOrNull() ?: 0L }
        // Computed once per composition and passed to every PmbVirtualItemList instance.
        val densityLabel = state.itemGridGroupingMode.densityLabel()
        val nextSelectionUnit = state.nextSelectionUnit

        // Lambda request fokus per kolom + reset fokus barcode.
        // Dipakai sebagai arg ke PmbVirtualItemList.
        val onRequestFocusQty: () -> Unit = { runCatching { focusQty.requestFocus() } }
        val onRequestFocusSatuan: () -> Unit = { runCatching { focusSatuan.requestFocus() } }
        val onRequestFocusHpp: () -> Unit = { runCatching { focusHpp.requestFocus() } }
        val onRequestFocusDisc1: () -> Unit = { runCatching { focusDisc1.requestFocus() } }
        val onRequestFocusDisc2: () -> Unit = { runCatching { focusDisc2.requestFocus() } }
        // Returns focus to the barcode field; it is guarded the same way as the per-column
        // requests above.
        val onResetFocusBarcode: () -> Unit = { runCatching { focusBarcode.requestFocus() } }
        // This one toggle opens the tray from the main list and closes it from inside the tray.
        val onToggleMobileDetail: () -> Unit = { showMobileDetail = !showMobileDetail }

        Column(Modifier.fillMaxSize()) {
            // The top bar is shown only when an onBack callback is supplied.
            if (onBack != null) {
                PmbWorkspaceTopBar(
                    colors = colors,
                    modifier = Modifier
                        .background(
                            colors.bgElev1,
                            androidx.compose.foundation.shape.RoundedCornerShape(8.dp)
                        )
                        .border(
                            androidx.compose.foundation.BorderStroke(1.dp, colors.border), 
                            androidx.compose.foundation.shape.RoundedCornerShape(8.dp)
                        )
                        .padding(8.dp)
                )
            }

            // ---------------- HEADER (pakai PmbPanel wrapper) ----------------
            PmbPanel(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 4.dp),
            ) {
                // On mobile, extra header info depends only on the user's toggle.
                if (isMobile) {
                    PmbHeaderSupplierPoRow(
                        state = state,
                        controller = controller,
                        colors = colors,
                        showExtraInfo = showExtraHeaderInfo,
                        onToggleExtraInfo = { showExtraHeaderInfo = !showExtraHeaderInfo },
                    )
                } else {
                    PmbHeaderSupplierPoRow(
                        state = state,
                        controller = controller,
                        colors = colors,
                        showExtraInfo = showExtraHeaderInfo || tabletBudget,
                        onToggleExtraInfo = { showExtraHeaderInfo = !showExtraHeaderInfo },
                    )
                }
            }

            // ---------------- BODY ----------------
            if (isMobile) {
                // Mobile: daftar item utama, detail tampil sebagai tray di atasnya.
                Box(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                ) {
                    // The main list is drawn first inside the Box so the tray below stacks on top
                    // of it.
                    Column(
                        Modifier
                            .fillMaxSize()
                            .background(colors.bgElev1),
                    ) {
                        PmbItemHeaderStrip(colors = colors)
                        // The main mobile list runs with showItemDetail = false; detail appears
                        // only in the tray's copy.
                        PmbVirtualItemList(
                            state = state,
                            controller = controller,
                            colors = colors,
                            selectedItemKey = selectedItemKey,
                            selectedItemIndex = selectedItemIndex,
                            onSelectedItemChange = {
                                selectedItemKey = it
                            },
                            onSelectedItemIndexChange = {
                                selectedItemIndex = it
                            },
                            onRequestFocusQty = onRequestFocusQty,
                            onRequestFocusSatuan = onRequestFocusSatuan,
                            onRequestFocusHpp = onRequestFocusHpp,
                            onRequestFocusDisc1 = onRequestFocusDisc1,
                            onRequestFocusDisc2 = onRequestFocusDisc2,
                            onResetFocusBarcode = onResetFocusBarcode,
                            showItemDetail = false,
                            onToggleItemDetail = onToggleMobileDetail,
                            densityLabel = densityLabel,
                            modifier = Modifier.weight(1f),
                        )
                    }

                    // The tray holds a second PmbVirtualItemList over the same state and
                    // selection, with showItemDetail = true. Selecting an item in either list
                    // updates both.
                    if (showMobileDetail) {
                        // Dismissing the layer clears showMobileDetail, the same flag Esc clears.
                        PmbSourceMenuLayer(
                            onDismiss = { showMobileDetail = false },
                            sheetWidth = 940.dp,
                            horizontalPadding = 4.dp,
                            verticalPadding = 0.dp,
                        ) {
                            Column(Modifier.fillMaxSize()) {
                                PmbItemHeaderStrip(colors = colors)
                                PmbVirtualItemList(
                                    state = state,
                                    controller = controller,
                                    colors = colors,
                                    selectedItemKey = selectedItemKey,
                                    selectedItemIndex = selectedItemIndex,
                                    onSelectedItemChange = {
                                        selectedItemKey = it
                                    },
                                    onSelectedItemIndexChange = {
                                        selectedItemIndex = it
                                    },
                                    onRequestFocusQty = onRequestFocusQty,
                                    onRequestFocusSatuan = onRequestFocusSatuan,
                                    onRequestFocusHpp = onRequestFocusHpp,
                                    onRequestFocusDisc1 = onRequestFocusDisc1,
                                    onRequestFocusDisc2 = onRequestFocusDisc2,
                                    onResetFocusBarcode = onResetFocusBarcode,
                                    showItemDetail = true,
                                    onToggleItemDetail = onToggleMobileDetail,
                                    densityLabel = densityLabel,
                                    modifier = Modifier.weight(1f),
                                )
                            }
                        }
                    }
                }
            } else {
                // Desktop/Tablet: tabel item dalam Row
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(horizontal = 6.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Tabel item: header strip + virtual list
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .background(
                                colors.bgElev1,
                                androidx.compose.foundation.shape.RoundedCornerShape(8.dp)
                            )
                            .border(
                                1.dp,
                                colors.hairline,
                                androidx.compose.foundation.shape.RoundedCornerShape(8.dp),
                            ),
                    ) {
                        PmbItemHeaderStrip(colors = colors)
                        // The desktop/tablet list does not get a weight modifier, unlike the
                        // mobile ones.
                        PmbVirtualItemList(
                            state = state,
                            controller = controller,
                            colors = colors,
                            selectedItemKey = selectedItemKey,
                            selectedItemIndex = selectedItemIndex,
                            onSelectedItemChange = {
                                selectedItemKey = it
                            },
                            onSelectedItemIndexChange = {
                                selectedItemIndex = it
                            },
                            onRequestFocusQty = onRequestFocusQty,
                            onRequestFocusSatuan = onRequestFocusSatuan,
                            onRequestFocusHpp = onRequestFocusHpp,
                            onRequestFocusDisc1 = onRequestFocusDisc1,
                            onRequestFocusDisc2 = onRequestFocusDisc2,
                            onResetFocusBarcode = onResetFocusBarcode,
                            showItemDetail = false,
                            onToggleItemDetail = onToggleMobileDetail,
                            densityLabel = densityLabel,
                        )
                    }
                }
            }

            // ---------------- FOOTER ----------------
            PmbFooterBar(
                state = state,
                totalBarang = totalBarang,
                totalQty = totalQty,
                isLoadingSave = state.isLoadingSave,
                onSimpan = controller::onSimpan,
                onToggleRiwayat = controller::onToggleRiwayat,
                onUndo = controller::onUndo,
                onRedo = controller::onRedo,
                canUndo = state.canUndo,
                canRedo = state.canRedo,
            )
        }
    }
}
