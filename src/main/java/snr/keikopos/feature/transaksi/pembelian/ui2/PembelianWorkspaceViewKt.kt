/*
 * Builds the purchase workspace screen: a header form, an item input row, a cart grid that takes
 * the remaining height, and a bottom bar of item actions. The private extension helpers turn
 * BeliDetailModel fields into grid cells and mobile-card text, substituting "-", an empty string
 * or 0.0 when a field is null. Row selection is kept in two pieces of state, an index and a key
 * string. A row click sets both and tells the controller. Each action button checks the stored
 * index against cartItems before passing it to the controller, and Hapus clears both after
 * removing the item.
 */
package snr.keikopos.feature.transaksi.pembelian.ui2

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.transaksi.pembelian.controller.PembelianUiController
import snr.keikopos.feature.transaksi.pembelian.controller.jumlahItem
import snr.keikopos.feature.transaksi.pembelian.controller.totalQty
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatNumber
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.ui2.components.ErpAdaptiveDataCollection
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.components.ErpGridColumn
import snr.keikopos.ui2.theme.ErpColorPalette
import snr.keikopos.ui2.theme.WinUiGlassPalette
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.ui2.theme.rememberWinUiGlassPalette
import snr.sollero.feature.transaksi.pembelian.ui2.PembelianFormContent
import snr.sollero.feature.transaksi.pembelian.ui2.PembelianInputRow


// Text and click helpers used for the cart item rows.
private fun BeliDetailModel.indexLabel(controller: PembelianUiController): String =
    (controller.cartItems.indexOf(this) + 1).toString()

/**
 * Null code or name shows as "-" so the grid cell is never blank.
 */
private fun BeliDetailModel.kodeOrDash(): String = kodeBarang ?: "-"
private fun BeliDetailModel.namaOrDash(): String = namaBarang ?: "-"

/**
 * A null qty is formatted as 0.0 rather than shown as "-".
 */
private fun BeliDetailModel.qtyText(): String = formatNumber(qty?: 0.0) 

/**
 * The second unit wins when present. With satuan2 null and satuan "PCS" the cell shows "PCS", and
 * with both null it shows "-".
 */
private fun BeliDetailModel.satuanOrDash(): String = satuan2 ?: satuan ?: "-"

private fun BeliDetailModel.hppText(): String = formatThousandSeparator(hpp ?: 0.0)

/**
 * Only a positive discount is formatted. A null, 0.0 or negative subDiscount shows "-", so 0.0
 * gives "-" while 1500.0 gives its thousand-separated form.
 */
private fun BeliDetailModel.discountText(): String =
    ((subDiscount ?: 0.0).takeIf { it > 0.0 })?.let { formatThousandSeparator(it) } ?: "-"

/**
 * A null subtotal is formatted as 0.0.
 */
private fun BeliDetailModel.subTotalText(): String = formatThousandSeparator(subTotal ?: 0.0)

// Row key built from id, item code and position in the cart.
private fun BeliDetailModel.itemKey(controller: PembelianUiController): String =
    "${id}_${kodeBarang}_${controller.cartItems.indexOf(this)}"

/**
 * Resolves the row's position with indexOf, which returns the first element equal to this item, or
 * -1 if none matches. It stores that position and a matching key in the screen's selection state,
 * then forwards the position to the controller.
 */
private fun BeliDetailModel.onItemClick(
    controller: PembelianUiController,
    selectedItemIndex: MutableIntState,
    selectedItemKey: MutableState<String?>
) {
    val idx = controller.cartItems.indexOf(this)
    selectedItemIndex.intValue = idx
    // Uses the same id_kode_position pattern as itemKey, so the grid's selectedKey comparison
    // matches the clicked row. For example, id 7, code "A1" at position 2 gives "7_A1_2".
    selectedItemKey.value = "${id}_${kodeBarang}_$idx"
    controller.onSelectItem(idx)
}
private fun BeliDetailModel.namaBarangText(): String = namaBarang ?: "-"

/**
 * Subtitle for the mobile card. Unlike the grid helpers, missing code or unit fall back to an
 * empty string. Code "A1", qty 3.0 and unit "PCS" give "A1 • " followed by the formatted 3.0, a
 * space and "PCS".
 */
private fun BeliDetailModel.kodeQtySatuanText(): String {
    val kode = kodeBarang ?: ""
    val qty = formatNumber(qty ?: 0.0)
    val satuan_qty = satuan2 ?: satuan ?: ""
    return "$kode • $qty $satuan_qty"
}

/**
 * Right-hand primary text of the mobile card, the subtotal in currency format with null read as
 * 0.0.
 */
private fun BeliDetailModel.subTotalCurrency(): String =
    formatCurrency(subTotal ?: 0.0)
/**
 * Right-hand secondary text of the mobile card, the unit cost prefixed with "@".
 */
private fun BeliDetailModel.hppWithAt(): String =
    "@ ${formatThousandSeparator(hpp ?: 0.0)}"


/**
 * Lays out the four stacked panels and owns the selection state shared by the grid and the action
 * bar. Each panel's background and border come from the glass palette when isGlass is true,
 * otherwise from the regular ERP palette.
 */
@Composable
fun PembelianWorkspaceView(
    controller: PembelianUiController,
    isGlass: Boolean,
    modifier: Modifier = Modifier
) {
    // Both palettes are always obtained, and each panel chooses between them by isGlass.
    val colors: ErpColorPalette = rememberErpColors()
    val glass: WinUiGlassPalette = rememberWinUiGlassPalette()

    // Layout: Column root, Top Glass Header, Item Input Row, Center Grid, Bottom Action Bar

    // Focus Requesters
    val focusBarcode = remember { FocusRequester() }
    // Remembered so the same requesters survive recomposition. They are all handed to
    // PembelianInputRow, which uses them to move focus between its fields.
    val focusQty = remember { FocusRequester() }
    val focusSatuan = remember { FocusRequester() }
    val focusHpp = remember { FocusRequester() }
    val focusDisc1 = remember { FocusRequester() }
    val focusDisc2 = remember { FocusRequester() }

    // State expansion
    val showExtraHeaderInfo = remember { mutableStateOf(false) }
    // Key of the selected row, compared by the grid against its keySelector output. Null means
    // nothing is highlighted.
    val selectedItemKey = remember { mutableStateOf<String?>(null) }
    // Position of the selected row in cartItems. -1 means no selection, which keeps every action
    // button disabled.
    val selectedItemIndex = remember { mutableIntStateOf(-1) }

    // The caller's modifier goes on this outer Box, while the inner Column fills it with 8dp
    // padding.
    Box(modifier = modifier) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {

        // ── 1. TOP GLASS HEADER (8dp) ──
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = if (isGlass) glass.glassPanelBg else colors.bgSurface,
            border = BorderStroke(1.dp, if (isGlass) glass.glassBorderSubtle else colors.borderSubtle)
        ) {
           // Receives the remembered showExtraHeaderInfo state, so whether extra header info is
           // shown survives recomposition.
           PembelianFormContent(
                isGlass = isGlass,
                glass = glass,
                colors = colors,
                controller = controller,
                showExtraHeaderInfo = showExtraHeaderInfo
            )
        }

        // ── 2. ITEM INPUT ROW ──
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = if (isGlass) glass.glassPanelBg else colors.bgSurface,
            border = BorderStroke(1.dp, if (isGlass) glass.glassBorderSubtle else colors.borderSubtle)
        ) {
            // Receives every focus requester.
            PembelianInputRow(
                controller = controller,
                focusBarcode = focusBarcode,
                focusQty = focusQty,
                focusSatuan = focusSatuan,
                focusHpp = focusHpp,
                focusDisc1 = focusDisc1,
                focusDisc2 = focusDisc2
            )
        }

        // ── 3. CENTER GRID (FILL_MAX EXPANSION) ──
        val gridColumns = remember(controller.cartItems) {
            // Rebuilt only when the cartItems key changes under remember's equality check. The
            // "No" column is the 1-based position of the first item equal to the row, so the third
            // item shows "3".
            listOf(
                ErpGridColumn<BeliDetailModel>(
                    key = "no",
                    title = "No",
                    weight = 0.4f,
                    alignCenter = true,
                    value = { it.indexLabel(controller) }
                ),
                ErpGridColumn<BeliDetailModel>(
                    key = "kode",
                    title = "Kode / Barcode",
                    weight = 1.3f,
                    value = { it.kodeOrDash() }
                ),
                ErpGridColumn<BeliDetailModel>(
                    key = "nama",
                    title = "Nama Barang",
                    weight = 2.4f,
                    value = { it.namaOrDash() }
                ),
                ErpGridColumn<BeliDetailModel>(
                    key = "qty",
                    title = "Qty",
                    weight = 0.75f,
                    isNumeric = true,
                    value = { it.qtyText() }
                ),
                ErpGridColumn<BeliDetailModel>(
                    key = "satuan",
                    title = "Satuan",
                    weight = 0.75f,
                    alignCenter = true,
                    value = { it.satuanOrDash() }
                ),
                ErpGridColumn<BeliDetailModel>(
                    key = "hpp",
                    title = "HPP",
                    weight = 1.15f,
                    isNumeric = true,
                    value = { it.hppText() }
                ),
                ErpGridColumn<BeliDetailModel>(
                    key = "disc",
                    title = "Potongan",
                    weight = 0.9f,
                    value = { it.discountText() }
                ),
                ErpGridColumn<BeliDetailModel>(
                    key = "subtotal",
                    title = "Subtotal (Bruto)",
                    weight = 1.35f,
                    isNumeric = true,
                    value = { it.subTotalText() }
                )
            )
        }

        // weight(1f) lets the grid take whatever height is left after the header, the input row
        // and the 38dp action bar.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // Remembered per controller so the grid gets the same key-selector instance on each
            // recomposition.
            val rowItemKeyEntry = remember(controller) {
                { item: BeliDetailModel -> item.itemKey(controller) }
            }

            // Remembered per controller. The lambda captures the two selection states, so row
            // clicks update the same state the action bar reads.
            val onRowClickEntry = remember(controller) {
                { item: BeliDetailModel -> item.onItemClick(controller, selectedItemIndex, selectedItemKey) }
            }

            // Shows the grid with gridColumns on wide layouts and cards built from the mobileCard
            // lambdas otherwise. The empty message appears when cartItems has no rows, and pages
            // start at 50 rows with 25 and 100 also offered.
            ErpAdaptiveDataCollection<BeliDetailModel>(
                items = controller.cartItems,
                keySelector = rowItemKeyEntry,
                columns = gridColumns,
                selectedKey = selectedItemKey.value,
                onSelectItem = onRowClickEntry,
                emptyMessage = "Belum ada item dalam faktur pembelian. Ketik kode barang atau tekan F5 untuk mencari.",
                mobileCardTitle = { item: BeliDetailModel -> item.namaBarangText() },
                mobileCardSubtitle = { item: BeliDetailModel -> item.kodeQtySatuanText() },
                mobileCardRightPrimary = { item: BeliDetailModel -> item.subTotalCurrency() },
                mobileCardRightSecondary = { item: BeliDetailModel -> item.hppWithAt() },
                pageSizeOptions = listOf(25, 50, 100),
                initialPageSize = 50
            )
        }

        // ── 4. BOTTOM ACTION BAR (38dp) ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(38.dp)
                .background(if (isGlass) glass.glassPanelBg else colors.bgSurface)
                .border(1.dp, if (isGlass) glass.glassBorderSubtle else colors.borderSubtle)
                .padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Informational Details readout
            Text(
                text = "${controller.jumlahItem} Baris Item | Total Qty: ${formatNumber(controller.totalQty)}",
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium)
            )

            // Takes up the free width so the summary text stays left and the buttons sit at the
            // right.
            Spacer(modifier = Modifier.weight(1f))

            // Ubah / Hapus / Barcode / Batch / Varian / Unit/Roll
            val hasSelectedItem = selectedItemIndex.intValue in controller.cartItems.indices

            // enabled follows hasSelectedItem from the last composition. The click handler checks
            // the index again against the current cartItems, so a stale index is never passed to
            // the controller.
            ErpButton(
                label = "Ubah",
                onClick = {
                    if (selectedItemIndex.intValue in controller.cartItems.indices) {
                        controller.onOpenEditItem(selectedItemIndex.intValue)
                    }
                },
                variant = ErpButtonVariant.SECONDARY,
                enabled = hasSelectedItem,
                leadingIcon = Icons.Default.Edit,
                compact = true
            )

            ErpButton(
                label = "Hapus",
                onClick = {
                    if (selectedItemIndex.intValue in controller.cartItems.indices) {
                        // Removing shifts later items up. Selecting index 2 of 4 and removing it
                        // moves the old fourth item to index 2, which is why both selection states
                        // are reset right after.
                        controller.onRemoveItem(selectedItemIndex.intValue)
                        // Back to -1 so the buttons disable until a new row is clicked.
                        selectedItemIndex.intValue = -1
                        // Clearing the key removes the highlight from whichever row now holds the
                        // old key pattern.
                        selectedItemKey.value = null
                    }
                },
                variant = ErpButtonVariant.DANGER,
                enabled = hasSelectedItem,
                leadingIcon = Icons.Default.Delete,
                compact = true
            )

            // Prints barcodes for the selected item through the controller, behind the same index
            // check.
            ErpButton(
                label = "Barcode",
                onClick = {
                    if (selectedItemIndex.intValue in controller.cartItems.indices) {
                        controller.onPrintBarcode(selectedItemIndex.intValue)
                    }
                },
                variant = ErpButtonVariant.GHOST,
                enabled = hasSelectedItem,
                leadingIcon = Icons.Default.Print,
                compact = true
            )

            // Opens the batch dialog for the selected index, behind the same index check.
            ErpButton(
                label = "Batch",
                onClick = {
                    if (selectedItemIndex.intValue in controller.cartItems.indices) {
                        controller.onOpenBatchDialog(selectedItemIndex.intValue)
                    }
                },
                variant = ErpButtonVariant.GHOST,
                enabled = hasSelectedItem,
                compact = true
            )

            // Opens the variant dialog for the selected index, behind the same index check.
            ErpButton(
                label = "Varian",
                onClick = {
                    if (selectedItemIndex.intValue in controller.cartItems.indices) {
                        controller.onOpenVarianDialog(selectedItemIndex.intValue)
                    }
                },
                variant = ErpButtonVariant.GHOST,
                enabled = hasSelectedItem,
                compact = true
            )

            // Opens the unit/roll dialog for the selected index, behind the same index check.
            ErpButton(
                label = "Unit/Roll",
                onClick = {
                    if (selectedItemIndex.intValue in controller.cartItems.indices) {
                        controller.onOpenUnitDialog(selectedItemIndex.intValue)
                    }
                },
                variant = ErpButtonVariant.GHOST,
                enabled = hasSelectedItem,
                compact = true
            )
        }
    }
    }
}
