/*
 * Draws the point-of-sale cashier screen for one sale, reading every sale figure from a
 * PenjualanUiController and sending every edit back through it or through the open-modal callbacks
 * the caller passes in. The measured width picks the layout: at 900dp or more, a two-column split
 * with the cart table and a payment side panel; below that, a stacked cart with a bottom total bar
 * and a full-window payment dialog. Keyboard shortcuts sit on the outermost box, and one
 * FocusRequester steers focus to whichever search field is composed. The dialog's open flag is one
 * remembered MutableState, handed both to the pay button that sets it and to the modal that clears
 * it.
 */
package snr.sollero.feature.transaksi.penjualan.ui2

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import snr.keikopos.feature.transaksi.penjualan.ui2.PenjualanItemCard
import snr.keikopos.feature.transaksi.penjualan.ui2.PenjualanItemRow
import snr.keikopos.models.JualDetailModel
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import snr.keikopos.feature.transaksi.penjualan.controller.PenjualanUiController
import snr.keikopos.feature.transaksi.penjualan.controller.PosModeDokumen
import snr.keikopos.feature.transaksi.penjualan.controller.daftarNominalCepatTunai
import snr.keikopos.feature.transaksi.penjualan.controller.items
import snr.keikopos.feature.transaksi.penjualan.controller.jumlahBaris
import snr.keikopos.feature.transaksi.penjualan.controller.jumlahBayarTunai
import snr.keikopos.feature.transaksi.penjualan.controller.jumlahNotaDitahan
import snr.keikopos.feature.transaksi.penjualan.controller.namaCustomer
import snr.keikopos.feature.transaksi.penjualan.controller.noNota
import snr.keikopos.feature.transaksi.penjualan.controller.prosesSimpanDanCetak
import snr.keikopos.feature.transaksi.penjualan.controller.submitPencarianCepat
import snr.keikopos.feature.transaksi.penjualan.controller.tutupLayar
import snr.keikopos.global.formatNumber
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.components.ErpMoneyField
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.components.ErpSearchField
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.ui2.theme.ErpColorPalette
import snr.keikopos.ui2.theme.ErpTypography
import snr.keikopos.ui2.theme.rememberErpColors


// Cashier workspace: a wide desktop split or a narrow mobile stack, with its
// cart, totals, payment input and the mobile payment dialog.
@Composable
fun PenjualanWorkspaceView(
    controller: PenjualanUiController,
    modifier: Modifier = Modifier,
    onOpenFindBarangModal: () -> Unit = {},
    onOpenCustomerModal: () -> Unit = {},
    onOpenHoldListModal: () -> Unit = {},
    onOpenScanner: () -> Unit = {}
) {
    // Colours are read from the theme helper once here and passed down as parameters to most of
    // the helpers below, so they all draw from the same palette; RingkasanRow reads them again by
    // itself.
    val colors = rememberErpColors()
    // True only on macOS or Windows. It gates only the scan-field autofocus; which layout appears
    // is decided by the measured width further down, not by this flag.
    val isDesktop = Platform.isMac || Platform.isWindows
    // Remembered, so it survives recomposition. The same object goes to
    // PenjualanSummaryAndPayButton, which sets it to true, and to the dialog and PaymentModal,
    // which set it back to false. The dialog appears only while it holds true.
    val showMobilePaymentModal = remember { mutableStateOf(false) }
    
    // One requester is shared by the desktop and mobile search fields. Only one layout branch is
    // composed at a time, so at most one field is attached to it when focus is requested.
    val focusScan = remember { FocusRequester() }
    
    // Reads the autofocus preference under this key, with true passed as the default. When it
    // yields false, neither focus effect below requests focus.
    val autoFocusKodeBarcode = store<Boolean>("pos.autoFocusKodeBarcode", true)
    
    // Runs once when the workspace enters composition. The size-keyed effect below also runs on
    // that first composition, so at start focus is requested twice: here at once, and there again
    // after one frame.
    LaunchedEffect(Unit) {
        if (isDesktop && autoFocusKodeBarcode) {
            focusScan.requestFocus()
        }
    }
    
    // Keyed on the number of cart lines, so the scan field takes focus again whenever a line is
    // added or removed. A change that keeps the line count the same, such as a quantity edit on an
    // existing line, does not refocus. The request waits one frame, so the search field inside the
    // layout-time subcomposition is attached before focus is requested.
    LaunchedEffect(controller.items.size) {
        if (isDesktop && autoFocusKodeBarcode) {
            withFrameNanos { }
            focusScan.requestFocus()
        }
    }
    
    // The outer Box takes the caller's modifier. The dialog opens from inside the narrow branch.
    // The preview handler on the outer box sees keys before the focused child does, so these
    // shortcuts work even while a text field has focus.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(colors.bgCanvas)
            // F2 submits the scan field, F4 opens the item catalogue, F10 saves and prints, Escape closes the screen
            .onPreviewKeyEvent { keyEvent ->
                if (keyEvent.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Only key-down events reach this when; key-up events return false and pass on.
                // Returning true consumes the event, so the focused child never sees these four
                // keys. F2 does the same as pressing Enter in the scan field, which also calls
                // submitPencarianCepat.
                when (keyEvent.key) {
                    Key.F2 -> { controller.submitPencarianCepat(); true }
                    Key.F4 -> { onOpenFindBarangModal(); true }
                    Key.F10 -> {
                        // F10 calls prosesSimpanDanCetak directly. The isSaving and non-empty-cart
                        // condition that the button and the cash field's Enter apply is not
                        // checked at this point.
                        controller.prosesSimpanDanCetak()
                        true
                    }
                    Key.Escape -> {
                        // Escape is consumed here, so a focused text field never receives it. What
                        // closing involves is left to the controller's tutupLayar.
                        controller.tutupLayar()
                        true
                    }
                    else -> false
                }
            }
    ) {
        // BoxWithConstraints exposes the space actually given to the workspace, so the layout
        // follows the window or pane size rather than the kind of device.
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // For example, a 1280dp-wide area gets the split layout and a 600dp one gets the
            // stack; exactly 900dp counts as wide. When the width crosses the threshold at run
            // time, the branches swap, and state remembered inside the dropped branch, such as an
            // open dropdown, is lost.
            val isDesktopWide = maxWidth >= 900.dp
            
            // The weights share the width left after the 1dp splitter. For example, at 1001dp the
            // remaining 1000dp splits into 640dp for the cart and 360dp for the payment panel.
            if (isDesktopWide) {
                // ==============================================================
                // DESKTOP INTERFACE: Outlet Grid layout (64:36 split)
                // ==============================================================
                Row(modifier = Modifier.fillMaxSize()) {
                    // Block 1: Transaction items Grid (64%)
                    Column(
                        modifier = Modifier
                            .weight(0.64f)
                            .fillMaxHeight()
                            .background(colors.bgSurface)
                    ) {
                        // Top Status Bar & Transaction ID
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(48.dp)
                                .background(colors.bgElevated)
                                .border(1.dp, colors.borderSubtle)
                                .padding(horizontal = 14.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            // ifBlank also treats a number made only of spaces as missing, so the
                            // pill reads TRX-BARU until the controller holds a real number.
                            ErpStatusPill(
                                text = controller.noNota.ifBlank { "TRX-BARU" },
                                tone = ErpPillTone.INFO
                            )
                            
                            // clickable comes before padding, so the tap area covers the padding
                            // too, while the surface's border and background are drawn inside it.
                            // A tap anywhere on the chip opens the customer picker through the
                            // caller's callback.
                            Surface(
                                modifier = Modifier
                                    .clickable { onOpenCustomerModal() }
                                    .padding(horizontal = 8.dp, vertical = 4.dp),
                                shape = RoundedCornerShape(4.dp),
                                color = colors.bgSurface,
                                border = BorderStroke(1.dp, colors.borderSubtle),
                                content = {
                                    CustomerLabelRow(
                                        colors,
                                        controller
                                    )
                                }
                            )
                            // The sale's location and payment method
                            PilihanMenu("Lokasi", controller.selectedLokasi, controller.availableLokasi, controller::onLokasiChange)
                            // The four payment methods are fixed strings. The chosen one is passed
                            // as-is to onMetodeBayarChange, and the button shows whatever
                            // metodeBayar currently holds.
                            PilihanMenu("Bayar", controller.metodeBayar, listOf("TUNAI", "KARTU", "TRANSFER", "BG"), controller::onMetodeBayarChange)
                        }
                        
                        // Scanner Search Row
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 14.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Typing goes through kodeInputChanged, while clearing
                            // calls onKodeInputChange("") directly. Enter runs
                            // submitPencarianCepat.
                            ErpSearchField(
                                value = controller.kodeInput,
                                onValueChange = { kodeInputChanged(controller, it) },
                                placeholder = "Scan Barcode / Kode / Nama Barang (Tekan Enter atau F2)...",
                                focusRequester = focusScan,
                                onSearch = { controller.submitPencarianCepat() },
                                onClear = { controller.onKodeInputChange("") },
                                modifier = Modifier.weight(1f)
                            )
                            // Opens the camera scanner through the caller's callback. Results
                            // reach the cart only by whatever that callback does, not through this
                            // view.
                            ErpButton(
                                label = "Kamera",
                                onClick = onOpenScanner,
                                variant = ErpButtonVariant.SECONDARY,
                                leadingIcon = Icons.Default.QrCodeScanner
                            )
                        }
                        
                        // Table Headers
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(34.dp)
                                .background(colors.bgElevated)
                                .border(1.dp, colors.borderSubtle)
                                .padding(horizontal = 14.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The only weighted child, so it takes all width left after the fixed
                            // columns, whatever the 1.8 value. Those columns sum to 575dp, plus
                            // 28dp of padding. At a 1400dp window the cart block is about 895dp,
                            // leaving the name column roughly 292dp.
                            Text(
                                text = "KODE & NAMA BARANG",
                                modifier = Modifier.weight(1.8f),
                                color = colors.textSecondary,
                                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
                            )
                            Text(
                                text = "QTY",
                                modifier = Modifier.width(120.dp),
                                color = colors.textSecondary,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
                            )
                            Text(
                                text = "SATUAN",
                                modifier = Modifier.width(75.dp),
                                color = colors.textSecondary,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
                            )
                            Text(
                                text = "HARGA",
                                modifier = Modifier.width(115.dp),
                                color = colors.textSecondary,
                                textAlign = TextAlign.End,
                                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
                            )
                            Text(
                                text = "DISKON",
                                modifier = Modifier.width(95.dp),
                                color = colors.textSecondary,
                                textAlign = TextAlign.End,
                                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
                            )
                            Text(
                                text = "SUBTOTAL",
                                modifier = Modifier.width(130.dp),
                                color = colors.textSecondary,
                                textAlign = TextAlign.End,
                                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
                            )
                            // A blank 40dp heading cell at the end of the row. It is part of the
                            // 575dp of fixed widths.
                            Spacer(modifier = Modifier.width(40.dp))
                        }
                        
                        // Table Product List Rows
                        if (controller.items.isEmpty()) {
                            // weight(1f) makes the empty message fill the height left under the
                            // table header, so the text is centred in the free cart area instead
                            // of sitting at the top.
                            Box(
                                modifier = Modifier.weight(1f).fillMaxWidth(),
                                contentAlignment = Alignment.Center
                            ) {
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    Text(
                                        text = "Keranjang belanja masih kosong",
                                        color = colors.textMuted,
                                        style = MaterialTheme.typography.titleMedium
                                    )
                                    Spacer(modifier = Modifier.height(4.dp))
                                    Text(
                                        text = "Scan barcode atau tekan F4 untuk memilih katalog barang",
                                        color = colors.textMuted,
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                }
                            }
                        } else {
                            // With weight(1f), the list takes exactly the remaining height and
                            // scrolls inside it, so the status, search and header rows above stay
                            // in place.
                            LazyColumn(
                                modifier = Modifier.weight(1f).fillMaxWidth(),
                                content = {
                                    penjualanItems(controller.items, colors, controller)
                                }
                            )
                        }
                    }
                    
                    // Vertical splitter line
                    Box(
                        modifier = Modifier.width(1.dp).fillMaxHeight().background(colors.borderSubtle)
                    )
                    
                    // Block 2: Cashier & Payment Side Panel (36%)
                    Column(
                        modifier = Modifier
                            .weight(0.36f)
                            .fillMaxHeight()
                            .background(colors.bgElevated)
                            .padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // 1. Document type toggle
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(colors.bgSurface, RoundedCornerShape(6.dp))
                                .border(1.dp, colors.borderSubtle, RoundedCornerShape(6.dp))
                                .padding(3.dp)
                        ) {
                            // One chip per PosModeDokumen entry, in the enum's declared order, and
                            // weight(1f) gives each chip equal width. The chip matching
                            // controller.modeDokumen is filled with the accent colour; the others
                            // stay transparent.
                            PosModeDokumen.entries.forEach { mode ->
                                val isSelected = controller.modeDokumen == mode
                                Surface(
                                    // Clicking a mode chip does nothing here
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(30.dp)
                                        .clickable { },
                                    shape = RoundedCornerShape(4.dp),
                                    color = if (isSelected) colors.accentPrimary else Color.Transparent,
                                    content = {
                                        ModeLabel(
                                            mode,
                                            isSelected,
                                            colors
                                        )
                                    }
                                )
                            }
                        }
                        
                        // 2. Total Breakdown Box
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(8.dp),
                            color = colors.bgSurface,
                            border = BorderStroke(1.5.dp, colors.accentPrimary.copy(alpha = 0.4f)),
                            content = {
                                TotalPembayaranBlock(colors, controller)
                            }
                        )
                        
                        // Holds the item count, the gross subtotal and the optional discount and
                        // tax rows, in a lighter-bordered box under the grand total.
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(6.dp),
                            color = colors.bgSurface,
                            border = BorderStroke(1.dp, colors.borderSubtle),
                            content = {
                                RingkasanColumn(controller)
                            }
                        )
                        
                        // 3. Cash Tendered Input Field & Nominal Chips
                        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Caption for the cash input. Pressing Enter in that field saves under
                            // the same check as the button.
                            Text(
                                text = "PEMBAYARAN TUNAI (CASH)",
                                color = colors.textSecondary,
                                style = MaterialTheme.typography.labelSmall.copy(
                                    fontWeight = FontWeight.Bold,
                                    letterSpacing = 0.5.sp
                                )
                            )
                            
                            // Supporting cash input field
                            ErpMoneyField(
                                value = controller.jumlahBayarTunai,
                                onValueChange = { handleCashInputChange(controller, it) },
                                placeholder = "Masukkan uang diterima...",
                                modifier = Modifier.fillMaxWidth(),
                                onSubmit = { if (!controller.isSaving && controller.items.isNotEmpty()) controller.prosesSimpanDanCetak() }
                            )
                        }
                        
                        // Nominal cepat quick action suggestions dynamic list
                        val nominalCepatList = remember(controller.ringkasan.grandTotal) {
                            // Keyed on the grand total, so the suggestions are computed again only
                            // when the total changes, not on each keystroke in the cash field or
                            // other recomposition.
                            daftarNominalCepatTunai(controller.ringkasan.grandTotal)
                        }
                        
                        // When no suggestions come back, the FlowRow is left out entirely, so the
                        // panel shows no empty gap in its place.
                        if (nominalCepatList.isNotEmpty()) {
                            FlowRow(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalArrangement = Arrangement.spacedBy(6.dp)
                            ) {
                                // The chips go inside the FlowRow scope, so they wrap onto new
                                // lines when the side panel is too narrow to hold them all in one
                                // row.
                                nominalCepatChips(
                                    nominalCepatList,
                                    controller,
                                    colors
                                )
                            }
                        }
                        
                        // Dynamic change output metrics display
                        val kembalian = controller.ringkasan.kembalian
                        // Both figures are read from the controller's ringkasan. This view only
                        // decides which box to show, not how the amounts are worked out.
                        val kurangBayar = controller.ringkasan.kurangBayar
                        
                        // Change takes priority: if kembalian is positive, the shortage box is not
                        // shown, even when kurangBayar is positive too.
                        if (kembalian > 0.0) {
                            Surface(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(6.dp),
                                color = colors.semanticSuccess.copy(alpha = 0.12f),
                                border = BorderStroke(1.dp, colors.semanticSuccess.copy(alpha = 0.35f)),
                                content = {
                                    kembalianRow(
                                        colors, kembalian
                                    )
                                }
                            )
                        } else if (kurangBayar > 0.0 && controller.items.isNotEmpty()) {
                            // The shortage box also needs a non-empty cart. When both figures are
                            // zero or below, neither box appears.
                            Surface(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(6.dp),
                                color = colors.semanticDanger.copy(alpha = 0.12f),
                                border = BorderStroke(1.dp, colors.semanticDanger.copy(alpha = 0.35f)),
                                content = {
                                    kurangBayarRow(
                                        colors, kurangBayar
                                    )
                                }
                            )
                        }
                        
                        // Takes all free height in the side panel, which fills the full height, so
                        // the save button is pushed to the bottom edge.
                        Spacer(modifier = Modifier.weight(1f))
                        
                        // 4. Primary action
                        ErpButton(
                            label = "PROSES & CETAK NOTA (F10)",
                            onClick = { controller.prosesSimpanDanCetak() },
                            variant = ErpButtonVariant.PRIMARY,
                            hotkey = "F10",
                            enabled = !controller.isSaving && controller.items.isNotEmpty(),
                            modifier = Modifier.fillMaxWidth().height(44.dp)
                        )
                    }
                }
                
            } else {
                // ==============================================================
                // MOBILE/TABLET INTERFACE: Full screen simple stack design
                // ==============================================================
                Column(modifier = Modifier.fillMaxSize()) {
                    // Top Status Strip Mobile
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(colors.bgElevated)
                            .border(1.dp, colors.borderSubtle)
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // Uses the same TRX-BARU fallback as the desktop status bar when there is
                        // no nota number.
                        ErpStatusPill(
                            text = controller.noNota.ifBlank { "TRX-BARU" },
                            tone = ErpPillTone.INFO
                        )
                        // With no customer name, Umum is shown. Tapping the name opens the
                        // customer picker, the mobile counterpart of the desktop customer chip.
                        Text(
                            text = controller.namaCustomer.ifBlank { "Umum" },
                            color = colors.textPrimary,
                            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold),
                            modifier = Modifier.clickable { onOpenCustomerModal() }
                        )
                        // Draft shortcut mobile
                        ErpButton(
                            label = "Draft (${controller.jumlahNotaDitahan})",
                            onClick = onOpenHoldListModal,
                            variant = ErpButtonVariant.SECONDARY
                        )
                    }
                    
                    // Barcode Search and Manual modal picker Row
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // Typing, clearing and submitting behave the same as on desktop.
                        ErpSearchField(
                            value = controller.kodeInput,
                            onValueChange = { kodeInputChanged(controller, it) },
                            placeholder = "Scan / ketik barang...",
                            focusRequester = focusScan,
                            onSearch = { controller.submitPencarianCepat() },
                            onClear = { controller.onKodeInputChange("") },
                            modifier = Modifier.weight(1f)
                        )
                        // Opens the camera scanner through the same callback as the desktop Kamera
                        // button.
                        ErpButton(
                            label = "Scan",
                            onClick = onOpenScanner,
                            variant = ErpButtonVariant.SECONDARY,
                            leadingIcon = Icons.Default.QrCodeScanner
                        )
                        // The touch counterpart of F4: it opens the item catalogue through
                        // onOpenFindBarangModal.
                        ErpButton(
                            label = "+",
                            onClick = onOpenFindBarangModal,
                            variant = ErpButtonVariant.PRIMARY,
                            leadingIcon = Icons.Default.Add
                        )
                    }
                    
                    // List Cart Items Mobile View
                    if (controller.items.isEmpty()) {
                        // Fills the height between the search row and the bottom total bar, so the
                        // empty-cart text is centred in that space.
                        Box(
                            modifier = Modifier.weight(1f).fillMaxWidth(),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = "Keranjang kasir masih kosong",
                                color = colors.textMuted,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    } else {
                        // The padding sits after weight, so the 12dp side margins are inside the
                        // weighted area. Cards are spaced 8dp apart and built by addCartItems.
                        LazyColumn(
                            modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = 12.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            content = {
                                addCartItems(controller.items, colors, controller)
                            }
                        )
                    }
                    
                    // Bottom Totals & Mobile Payment breakdown pane
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        color = colors.bgSurface,
                        border = BorderStroke(1.dp, colors.borderSubtle),
                        shadowElevation = 8.dp,
                        content = {
                            PenjualanSummaryAndPayButton(
                                controller, 
                                colors, 
                                showMobilePaymentModal
                            )
                        }
                    )
                }
                
                // Payment modal
                if (showMobilePaymentModal.value) {
                    // usePlatformDefaultWidth = false lets the modal span the whole window. A
                    // dismiss request, such as back or a tap outside, sets the flag to false,
                    // which removes the dialog on the next recomposition. The dialog lives in the
                    // narrow branch: if the width grows past 900dp while it is open, it disappears
                    // but the flag stays true, so it shows again once the width narrows.
                    Dialog(
                        onDismissRequest = { showMobilePaymentModal.value = false },
                        properties = DialogProperties(usePlatformDefaultWidth = false),
                        content = {
                            PaymentModal(
                                colors, 
                                controller, 
                                showMobilePaymentModal
                            )
                        }
                    )
                }
            }
        }
    }
}

/** A compact button showing [label] and [nilai]; it opens the [pilihan] to pick from. */
@Composable
private fun PilihanMenu(label: String, nilai: String, pilihan: List<String>, onPilih: (String) -> Unit) = Box {
    // Open state is remembered separately for each menu instance and starts closed.
    var terbuka by remember { mutableStateOf(false) }
    // The label and the current value are joined into one button caption, for example "Bayar:
    // TUNAI". The click only opens the menu.
    ErpButton("$label: $nilai", { terbuka = true }, variant = ErpButtonVariant.SECONDARY, compact = true)
    // Picking an entry closes the menu first and then passes the picked string to onPilih;
    // dismissing only closes it. An empty pilihan list opens an empty menu.
    DropdownMenu(terbuka, { terbuka = false }) { pilihan.forEach { DropdownMenuItem({ Text(it) }, { terbuka = false; onPilih(it) }) } }
}

/**
 * One label-and-value line for the summary box: the label sits at the left in muted text and the
 * value at the right in monospace. Unlike most helpers here, it reads its colours itself instead
 * of taking them as a parameter.
 */
@Composable
private fun RingkasanRow(label: String, value: String) {
    val colors = rememberErpColors()
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, style = MaterialTheme.typography.bodySmall, color = colors.textSecondary)
        Text(value, style = ErpTypography.monoSmall.copy(fontWeight = FontWeight.Medium), color = colors.textPrimary)
    }
}


/**
 * Shows the grand total under a TOTAL PEMBAYARAN caption, as "Rp " followed by the controller's
 * grandTotal in thousand-separated form, in the large monospace display style. It is used for the
 * desktop side panel's total box.
 */
@Composable
internal fun TotalPembayaranBlock(colors: ErpColorPalette, controller: PenjualanUiController) {
    Column(modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        Text(text = "TOTAL PEMBAYARAN", color = colors.textMuted,
            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp))
        Spacer(modifier = Modifier.height(4.dp))
        Text(text = "Rp " + formatThousandSeparator(controller.ringkasan.grandTotal),
            color = colors.accentPrimary,
            style = ErpTypography.monoDisplay)
    }
}

/**
 * Builds the summary box from the controller's ringkasan. It always shows the item count and gross
 * subtotal, and adds discount and tax rows only when those amounts are positive.
 */
@Composable
private fun RingkasanColumn(controller: PenjualanUiController) {
    Column(modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start) {
        // For example, jumlahBaris 3 and totalQty 7.0 give "3 item / ", then formatNumber's
        // rendering of 7.0, then " unit".
        RingkasanRow("Total Item / Qty",
            "${controller.ringkasan.jumlahBaris} item / ${formatNumber(controller.ringkasan.totalQty)} unit")
        RingkasanRow("Subtotal Bruto", "Rp " + formatThousandSeparator(controller.ringkasan.subTotalBruto))
        // Discount and tax rows are shown only when they apply
        if (controller.ringkasan.totalDiskonItem > 0.0) {
            // The escape is the typographic minus sign, so the discount reads as a deduction
            // placed before Rp. A zero or negative discount hides the row.
            RingkasanRow("Diskon Item", "\u2212Rp " + formatThousandSeparator(controller.ringkasan.totalDiskonItem))
        }
        // The tax row follows the same rule: it is hidden unless ppn is above zero.
        if (controller.ringkasan.ppn > 0.0) {
            RingkasanRow("PPN (Pajak)", "Rp " + formatThousandSeparator(controller.ringkasan.ppn))
        }
    }
}

/**
 * Passes the raw text unchanged to the controller. Any parsing of the cash amount, and the change
 * and shortage figures that follow from it, happen in onCashInputChange.
 */
private fun handleCashInputChange(controller: PenjualanUiController, value: String) {
    controller.onCashInputChange(value)
}

/**
 * Renders one quick-amount label: "UANG PAS" in the accent colour when isUangPas is set, otherwise
 * "Rp " and the thousand-separated nominal. It has no click handling of its own.
 */
@Composable
internal fun NominalText(isUangPas: Boolean, nominal: Double, colors: ErpColorPalette) {
    Text(text = if (isUangPas) "UANG PAS" else "Rp " + formatThousandSeparator(nominal),
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
        color = if (isUangPas) colors.accentPrimary else colors.textPrimary,
        style = ErpTypography.monoSmall.copy(fontWeight = FontWeight.SemiBold))
}



/**
 * Workspace view pieces for the sales screen: the list items builder and
 * the summary row with the total and the pay button.
 */
private fun LazyListScope.addCartItems(
    items: List<JualDetailModel>,
    colors: ErpColorPalette,
    controller: PenjualanUiController
) {
    // Rows act on the cart by position, as the controller's edits do.
    itemsIndexed(items) { index, item ->
        PenjualanItemCard(colors, controller, index, item).Content()
    }
}

/**
 * The mobile bottom bar: the line count and grand total on the left, and a button on the right
 * that only opens the payment dialog by setting the shared flag. Saving happens later, from the
 * dialog.
 */
@Composable
private fun PenjualanSummaryAndPayButton(
    controller: PenjualanUiController,
    colors: ErpColorPalette,
    showMobilePaymentModal: MutableState<Boolean>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
            // jumlahBaris comes from the same ringkasan as the total, so the count and the amount
            // always come from one summary.
            Text(
                text = "Total (${controller.ringkasan.jumlahBaris} item):",
                color = colors.textSecondary,
                style = MaterialTheme.typography.labelSmall
            )
            Text(
                text = "Rp ${formatThousandSeparator(controller.ringkasan.grandTotal)}",
                color = colors.accentPrimary,
                style = ErpTypography.monoBodyBold.copy(fontSize = 18.sp)
            )
        }
        // remember keeps one lambda instance across recompositions. It captures the flag passed on
        // first composition, which is the parent's remembered state, so it stays the same object.
        // The button is enabled only while the cart has lines.
        ErpButton(
            label = "Bayar Sekarang →",
            onClick = remember { { showMobilePaymentModal.value = true } },
            variant = ErpButtonVariant.PRIMARY,
            enabled = controller.items.isNotEmpty()
        )
    }
}



// Total-bill display, cash input callback, quick-nominal chips
// and the callback that closes the payment modal and saves the sale.
@Composable
private fun totalTagihanSection(
    colors: ErpColorPalette,
    controller: PenjualanUiController
) {
    // Shows the same grand total as TotalPembayaranBlock, under a TOTAL TAGIHAN caption in plain
    // label style, for the top of the payment modal.
    Column(modifier = Modifier.padding(14.dp)) {
        Text("TOTAL TAGIHAN", style = MaterialTheme.typography.labelSmall, color = colors.textMuted)
        Text(
 "Rp ${formatThousandSeparator(controller.ringkasan.grandTotal)}",
            color = colors.accentPrimary,
            style = ErpTypography.monoDisplay
        )
    }
}

/**
 * Passes the modal's cash text to the same controller method as the desktop field, so both layouts
 * update one shared jumlahBayarTunai.
 */
private fun cashInputChanged(
    controller: PenjualanUiController,
    it: String
) {
    controller.onCashInputChange(it)
}

/**
 * Draws the tappable quick-amount chips for the payment modal. Tapping a chip hands the amount to
 * onPilihNominalCepat rather than going through the text-input path. A suggestion counts as exact
 * cash only on exact Double equality with grandTotal: 47500.0 against 47500.0 reads UANG PAS,
 * while 47500.01 would not.
 */
@Composable
private fun FlowRowScope.quickNominalChips(
    quickNominals: List<Double>,
    controller: PenjualanUiController,
    colors: ErpColorPalette
) {
    // At most five quick-pick amounts; the one equal to the grand total is highlighted as exact cash
    quickNominals.take(5).forEach { nom ->
        val isPas = nom == controller.ringkasan.grandTotal
        Surface(
            modifier = Modifier.clickable { controller.onPilihNominalCepat(nom) },
            shape = RoundedCornerShape(4.dp),
            color = if (isPas) colors.accentPrimary.copy(alpha = 0.12f) else colors.bgSurface,
            border = BorderStroke(1.dp, if (isPas) colors.accentPrimary else colors.borderSubtle)
        ) {
            Text(
                text = if (isPas) "UANG PAS" else "Rp ${formatThousandSeparator(nom)}",
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                color = if (isPas) colors.accentPrimary else colors.textPrimary,
                style = ErpTypography.monoSmall.copy(
                    fontWeight = FontWeight.SemiBold
                )
            )
        }
    }
}

/**
 * The flag is cleared before saving, so the dialog leaves on the next recomposition whatever
 * prosesSimpanDanCetak then does. Despite the name, this runs the save-and-print step as well.
 */
private fun closePaymentModal(
    controller: PenjualanUiController,
    showMobilePaymentModal: MutableState<Boolean>
) {
    showMobilePaymentModal.value = false
    controller.prosesSimpanDanCetak()
}



// Payment modal: lays out the cash payment panel, the change amount and the confirm button.
@Composable
private fun PaymentModal(
        colors: ErpColorPalette,
        controller: PenjualanUiController,
        showMobilePaymentModal: MutableState<Boolean>,
) {
    // Fills the whole dialog window with the canvas colour and 16dp of padding, because the dialog
    // was opened without the platform's default width.
    Box(
            modifier =
                    Modifier.fillMaxSize().background(colors.bgCanvas).padding(16.dp)
    ) {
        // The column scrolls vertically, so the title, total, field, chips and confirm button stay
        // reachable on short screens or with the keyboard open.
        Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                        "Pembayaran Kasir",
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                        color = colors.textPrimary
                )
                // The close icon only clears the shared flag. Nothing is saved, and the cash
                // already typed stays in the controller.
                Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Tutup",
                        modifier = Modifier.size(24.dp).clickable { showMobilePaymentModal.value = false },
                        tint = colors.textPrimary
                )
            }
            // A bordered card holding the bill total from totalTagihanSection.
            Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    color = colors.bgSurface,
                    border = BorderStroke(1.dp, colors.accentPrimary.copy(alpha = 0.5f))
            ) { totalTagihanSection(colors, controller) }
            // Bound to the same controller value as the desktop cash field, so an amount typed
            // before switching layouts is still shown here.
            ErpMoneyField(
                    value = controller.jumlahBayarTunai,
                    onValueChange = { cashInputChanged(controller, it) },
                    label = "Uang Diterima (Rp)",
                    hint = "0",
                    modifier = Modifier.fillMaxWidth()
            )
            // Keyed on the grand total, like the desktop list. This remember lives inside the
            // dialog content, so the list is built again each time the dialog opens.
            val quickNominals = remember(controller.ringkasan.grandTotal) {
                daftarNominalCepatTunai(controller.ringkasan.grandTotal)
            }
            // Composed even when the suggestion list is empty, in which case the row holds no
            // chips.
            FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
            ) { quickNominalChips(quickNominals, controller, colors) }
            // Only a positive change amount is shown here; the modal has no shortage message.
            if (controller.ringkasan.kembalian > 0.0) {
                Text(
                        "Kembalian: Rp ${formatThousandSeparator(controller.ringkasan.kembalian)}",
                        style = ErpTypography.monoBodyBold,
                        color = colors.semanticSuccess
                )
            }
            Spacer(Modifier.weight(1f))
            // Hides the dialog and runs the save through closePaymentModal, in that order.
            ErpButton(
                    label = "KONFIRMASI BAYAR & CETAK",
                    onClick = { closePaymentModal(controller, showMobilePaymentModal) },
                    modifier = Modifier.fillMaxWidth().height(46.dp),
                    variant = ErpButtonVariant.PRIMARY
            )
        }
    }
}
