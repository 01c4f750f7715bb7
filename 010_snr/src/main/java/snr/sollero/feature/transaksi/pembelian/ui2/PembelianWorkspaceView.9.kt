package snr.sollero.feature.transaksi.pembelian.ui2

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material.icons.filled.Scanner
import androidx.compose.material.icons.filled.TableChart
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.sollero.feature.transaksi.pembelian.controller.PembelianUiController
import snr.sollero.global.CustomIconButton
import snr.sollero.ui2.components.ErpAdaptiveSplitPane
import snr.sollero.ui2.components.ErpButton
import snr.sollero.ui2.components.ErpButtonVariant
import snr.sollero.ui2.components.ErpPillTone
import snr.sollero.ui2.components.ErpStatusPill
import snr.sollero.ui2.theme.ErpColorPalette
import snr.sollero.ui2.theme.WinUiGlassPalette

// Purchase workspace content: a header row with the invoice title, status pills and actions,
// followed by the adaptive split pane holding the summary, item detail, header card and action row.
@Composable
private fun BoxWithConstraintsScope.PembelianWorkspaceContent(
    isGlass: Boolean,
    glass: WinUiGlassPalette,
    colors: ErpColorPalette,
    onBack: (() -> Unit)?,
    controller: PembelianUiController,
    showMobileDetail: MutableState<Boolean>,
    showExtraHeaderInfo: MutableState<Boolean>,
    focusBarcode: FocusRequester,
    focusQty: FocusRequester,
    focusSatuan: FocusRequester,
    focusHpp: FocusRequester,
    focusDisc1: FocusRequester,
    focusDisc2: FocusRequester,
    selectedItemKey: MutableState<Any?>,
    selectedItemIndex: MutableIntState,
) {
    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().height(48.dp).background(if(isGlass) glass.glassPanelBg else colors.bgSurface).border(1.dp, if(isGlass) glass.glassBorderSubtle else colors.borderSubtle).padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The back button appears only when the caller supplies onBack; otherwise the row
            // starts with the title.
            if (onBack != null) {
                CustomIconButton(Icons.AutoMirrored.Filled.ArrowBack, onBack, description="Kembali", tooltip="Kembali ke menu")
            }
            Text("Faktur Pembelian", style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold), color = if(isGlass) glass.textPrimary else colors.textPrimary)
            // ifBlank covers both an empty and a whitespace-only transaction number, so an unsaved
            // invoice shows the "FAKTUR-BARU" placeholder instead of an empty pill.
            ErpStatusPill(controller.noTrx.ifBlank { "FAKTUR-BARU" }, tone = ErpPillTone.NEUTRAL)
            if (controller.isEditingItem) {
                // editingItemIndex is zero-based, so the pill shows it one-based: index 0 reads
                // "UBAH BARIS #1", index 4 reads "UBAH BARIS #5". The pill appears only while a
                // row is being edited.
                ErpStatusPill("UBAH BARIS #${controller.editingItemIndex + 1}", tone = ErpPillTone.WARNING)
            }
            // The weighted spacer takes the free width and pushes every action button to the right
            // edge, whether or not the back button is present.
            Spacer(Modifier.weight(1f))
            ErpButton("Riwayat", { controller.onToggleRiwayat() }, hotkey = "F2", leadingIcon = Icons.AutoMirrored.Filled.List, variant = ErpButtonVariant.GHOST, compact = true)
            ErpButton("Scan Faktur", { controller.onOpenOcr() }, hotkey = "F6", leadingIcon = Icons.Default.Scanner, variant = ErpButtonVariant.GHOST, compact = true)
            ErpButton("Import Excel", { controller.onOpenExcelImport() }, hotkey = "F7", leadingIcon = Icons.Default.FileUpload, variant = ErpButtonVariant.GHOST, compact = true)
            ErpButton("Export Template", { controller.onOpenExportTemplate() }, hotkey = "F8", leadingIcon = Icons.Outlined.FileDownload, variant = ErpButtonVariant.GHOST, compact = true)
            // Unlike the other actions, this one passes no hotkey.
            ErpButton("Import Unit", { controller.onOpenImportUnit() }, leadingIcon = Icons.Default.TableChart, variant = ErpButtonVariant.GHOST, compact = true)
        }
        // weight(1f) gives the split pane all the height left below the fixed 48dp header row, so
        // the header never scrolls away or shrinks.
        ErpAdaptiveSplitPane(
            showMobileDetail = showMobileDetail.value,
            onDismissDetail = { showMobileDetail.value = false },
            mobileDetailTitle = "Ringkasan & Pembayaran",
            modifier = Modifier.weight(1f).fillMaxWidth(),
            primaryWeight = 0.65f,
            primaryPane = { SummaryPane(controller, this) },
            detailPane = {
                ItemDetailPane(isGlass, glass, colors, controller, showExtraHeaderInfo, focusBarcode, focusQty, focusSatuan, focusHpp, focusDisc1, focusDisc2, selectedItemKey, selectedItemIndex)
            },
            headerCard = {
                HeaderPane(isGlass, glass, colors, controller)
            },
            actionRow = {
                ActionPane(controller, this)
            }
        )
    }
}
