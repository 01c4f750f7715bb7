package snr.keikopos.feature.transaksi.pembelian.ui2

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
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
import snr.keikopos.global.formatNumber
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.ui2.components.ErpAdaptiveDataCollection
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.components.ErpGridColumn
import snr.keikopos.ui2.theme.ErpColorPalette
import snr.keikopos.ui2.theme.ErpTheme
import snr.keikopos.ui2.theme.WinUiGlassPalette

@Composable
fun PembelianWorkspaceView(
    controller: PembelianUiController,
    isGlass: Boolean,
    modifier: Modifier = Modifier
) {
    // Both palettes are read once here; isGlass decides which one each surface and border uses
    // below.
    val colors: ErpColorPalette = ErpTheme.colors
    val glass: WinUiGlassPalette = ErpTheme.glass

    // Layout: Column root, Top Glass Header, Item Input Row, Center Grid, Bottom Action Bar

    // Focus Requesters
    val focusBarcode = remember { FocusRequester() }
    // Each FocusRequester is remembered so the same instance survives recomposition. They are all
    // handed to the item input row, which moves focus between its fields.
    val focusQty = remember { FocusRequester() }
    val focusSatuan = remember { FocusRequester() }
    val focusHpp = remember { FocusRequester() }
    val focusDisc1 = remember { FocusRequester() }
    val focusDisc2 = remember { FocusRequester() }

    // State expansion
    val showExtraHeaderInfo = remember { mutableStateOf(false) }
    // Null means no row is highlighted. It is set only together with selectedItemIndex and cleared
    // only together with it.
    var selectedItemKey by remember { mutableStateOf<String?>(null) }
    // -1 means nothing is selected. It is never in cartItems.indices, so every action button
    // starts disabled and its guard rejects the call.
    var selectedItemIndex by remember { mutableIntStateOf(-1) }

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
           // showExtraHeaderInfo is passed as the state object rather than its value, so the
           // header can toggle it itself.
           glassSurfaceContent(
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
            tableSurfaceContent(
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
            // The column list is rebuilt only when the cartItems reference changes. The "no"
            // column reads the controller when it renders, so its numbering depends on the current
            // cart.
            listOf(
                ErpGridColumn(
                    id = "no",
                    label = "No",
                    weight = 0.4f,
                    isCenter = true,
                    renderCell = { cellNo(controller, it) }
                ),
                ErpGridColumn(
                    id = "kode",
                    label = "Kode / Barcode",
                    weight = 1.3f,
                    renderCell = { cellKode(it) }
                ),
                ErpGridColumn(
                    id = "nama",
                    label = "Nama Barang",
                    weight = 2.4f,
                    renderCell = { cellNama(it) }
                ),
                ErpGridColumn(
                    id = "qty",
                    label = "Qty",
                    weight = 0.75f,
                    isSelectable = true,
                    isNumeric = true,
                    renderCell = { cellQty(it) }
                ),
                ErpGridColumn(
                    id = "satuan",
                    label = "Satuan",
                    weight = 0.75f,
                    isCenter = true,
                    renderCell = { cellSatuan(it) }
                ),
                ErpGridColumn(
                    id = "hpp",
                    label = "HPP",
                    weight = 1.15f,
                    isSelectable = true,
                    isNumeric = true,
                    renderCell = { cellHpp(it) }
                ),
                ErpGridColumn(
                    id = "disc",
                    label = "Potongan",
                    weight = 0.9f,
                    isSelectable = true,
                    renderCell = { cellDisc(it) }
                ),
                ErpGridColumn(
                    id = "subtotal",
                    label = "Subtotal (Bruto)",
                    weight = 1.35f,
                    isSelectable = true,
                    isNumeric = true,
                    renderCell = { cellSubtotal(it) }
                )
            )
        }

        // weight(1f) gives the grid all the height left after the header, the input row and the
        // fixed 38dp action bar. The grid scrolls or pages within that space instead of pushing
        // the bar off screen.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // The lambda is remembered per controller so the collection receives the same function
            // instance on each recomposition. Rows are keyed by cartItemKey rather than by list
            // position.
            val rowItemKeyEntry = remember(controller) {
                { item: BeliDetailModel -> cartItemKey(controller, item) }
            }

            // Selection is kept twice: the key drives row highlighting in the grid, and the index
            // is what the controller actions take. indexOf compares by equality, so it yields the
            // first equal item, or -1 if the item is no longer in the list.
            val onRowClickEntry = remember(controller) {
                { item: BeliDetailModel ->
                    selectedItemIndex = controller.cartItems.indexOf(item)
                    selectedItemKey = cartItemKey(controller, item)
                }
            }

            // defaultPageSize must be one of pageSizeOptions (here 50 out of 25, 50 and 100) so
            // the page-size selector starts on a listed value.
            ErpAdaptiveDataCollection<BeliDetailModel>(
                items = controller.cartItems,
                rowItemKey = rowItemKeyEntry,
                columns = gridColumns,
                selectedItemKey = selectedItemKey,
                onRowClick = onRowClickEntry,
                emptyMessage = "Belum ada item dalam faktur pembelian. Ketik kode barang atau tekan F5 untuk mencari.",
                cardTitle = { item: BeliDetailModel -> cardTitleOf(item) },
                cardSubtitle = { item: BeliDetailModel -> cardSubtitleOf(item) },
                cardTrailing = { item: BeliDetailModel -> cardTrailingOf(item) },
                cardMeta = { item: BeliDetailModel -> cardMetaOf(item) },
                pageSizeOptions = listOf(25, 50, 100),
                defaultPageSize = 50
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

            // The spacer takes all free width, which pushes the action buttons to the right edge
            // and leaves the item and quantity readout on the left.
            Spacer(modifier = Modifier.weight(1f))

            // Ubah / Hapus / Barcode / Batch / Varian / Unit/Roll
            val hasSelectedItem = selectedItemIndex in controller.cartItems.indices

            ErpButton(
                label = "Ubah",
                onClick = {
                    if (selectedItemIndex in controller.cartItems.indices) {
                        controller.onOpenEditItem(selectedItemIndex)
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
                    if (selectedItemIndex in controller.cartItems.indices) {
                        controller.onRemoveItem(selectedItemIndex)
                        // Both selection fields are cleared after a removal. Otherwise the stored
                        // index would point at whichever item shifted into the removed slot, or
                        // past the end of the list.
                        selectedItemIndex = -1
                        selectedItemKey = null
                    }
                },
                variant = ErpButtonVariant.DANGER,
                enabled = hasSelectedItem,
                leadingIcon = Icons.Default.Delete,
                compact = true
            )

            ErpButton(
                label = "Barcode",
                onClick = {
                    if (selectedItemIndex in controller.cartItems.indices) {
                        controller.onPrintBarcode(selectedItemIndex)
                    }
                },
                variant = ErpButtonVariant.GHOST,
                enabled = hasSelectedItem,
                leadingIcon = Icons.Default.Print,
                compact = true
            )

            ErpButton(
                label = "Batch",
                onClick = {
                    if (selectedItemIndex in controller.cartItems.indices) {
                        controller.onOpenBatchDialog(selectedItemIndex)
                    }
                },
                variant = ErpButtonVariant.GHOST,
                enabled = hasSelectedItem,
                compact = true
            )

            ErpButton(
                label = "Varian",
                onClick = {
                    if (selectedItemIndex in controller.cartItems.indices) {
                        controller.onOpenVarianDialog(selectedItemIndex)
                    }
                },
                variant = ErpButtonVariant.GHOST,
                enabled = hasSelectedItem,
                compact = true
            )

            ErpButton(
                label = "Unit/Roll",
                onClick = {
                    if (selectedItemIndex in controller.cartItems.indices) {
                        controller.onOpenUnitDialog(selectedItemIndex)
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
