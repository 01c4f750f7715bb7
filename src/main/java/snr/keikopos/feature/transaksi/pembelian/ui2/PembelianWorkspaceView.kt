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
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.transaksi.pembelian.controller.PembelianUiController
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.ui2.theme.rememberWinUiGlassPalette
import snr.sollero.feature.transaksi.pembelian.ui2.PembelianWorkspaceContent

/**
 * Workspace Pembelian utama.
 *
 * Shortcut keyboard:
 *   F4  → Cari supplier
 *   F5  → Cari barang
 *   F6  → OCR struk
 *   F7  → Import Excel
 *   F8  → Export template
 *   Ctrl+H → Kalkulator harga satuan, Ctrl+P → Kalkulator PPN, Ctrl+B → Batch baris terpilih
 *   F10 → Simpan
 *   F2/F9 → Toggle riwayat
 *   Esc → Batal edit item aktif / tutup detail mobile / batal transaksi
 *
 * Layout: header, input dan grid item di kiri; total, pembayaran dan Simpan di kanan
 * (ErpAdaptiveSplitPane; di layar sempit sebagai detail).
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
    val showMobileDetail = remember { mutableStateOf(false) }
    val showExtraHeaderInfo = remember { mutableStateOf(false) }
    // Selection lives here rather than inside the list, so the main list and the mobile tray list
    // share the same selected item. It starts as null.
    val selectedItemKey = remember { mutableStateOf<Any?>(null) }
    // Starts at -1 before any item has been selected.
    val selectedItemIndex = remember { mutableIntStateOf(-1) }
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
    // It still sees the current value because the read goes through the remembered state, not a
    // captured copy.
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
                Key.H, Key.P, Key.B -> if (!event.isCtrlPressed) false else {
                    when (event.key) {
                        Key.H -> controller.onOpenCalcHarga()
                        Key.P -> controller.onOpenCalcPPN()
                        else -> controller.onOpenBatchDialog(controller.selectedItemIndex)
                    }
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
                    if (controller.isEditingItem) {
                        controller.onCancelEditItem()
                        true
                    } else if (showMobileDetail.value) {
                        showMobileDetail.value = false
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
        PembelianWorkspaceContent(
            isGlass, glass, colors, onBack, controller, showMobileDetail, showExtraHeaderInfo,
            focusBarcode, focusQty, focusSatuan, focusHpp, focusDisc1, focusDisc2, selectedItemKey, selectedItemIndex,
        )
    }
}
