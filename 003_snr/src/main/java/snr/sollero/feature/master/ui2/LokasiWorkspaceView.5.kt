package snr.sollero.feature.master.ui2

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import snr.sollero.feature.master.controller.LokasiController
import snr.sollero.global.CustomDialog
import snr.sollero.global.DialogType
import snr.sollero.ui2.components.ErpAdaptiveSplitPane
import snr.sollero.ui2.components.ErpButton
import snr.sollero.ui2.components.ErpButtonVariant
import snr.sollero.ui2.components.ErpPillTone
import snr.sollero.ui2.components.ErpSearchField
import snr.sollero.ui2.components.ErpStatusPill
import snr.sollero.ui2.components.WinUiToggleSwitch
import snr.sollero.ui2.theme.erpColors
import snr.sollero.ui2.theme.erpShapes
import snr.sollero.ui2.theme.isDevDarkGlassTheme
import snr.sollero.ui2.theme.winUiGlass

@Composable
fun LokasiWorkspaceView(
    controller: LokasiController,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    onNavigateUpgrade: (() -> Unit)? = null
) {
    val colors = erpColors()
    val glass = winUiGlass()
    val isGlass = isDevDarkGlassTheme()
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // The focus requesters are remembered so that the form fields and buttons they are attached to
    // keep the same instances across recompositions.
    val focusKode = remember { FocusRequester() }
    val focusNama = remember { FocusRequester() }
    val focusSimpan = remember { FocusRequester() }
    // This flag is kept in local UI state, not in the controller, so it resets when this
    // composable leaves composition.
    val showMobileForm = remember { mutableStateOf(false) }
    // This runs again whenever listLokasi changes. Once the list is non-empty and no record is
    // loaded or being edited, the form is primed for a new location. An empty list skips this
    // step, but the filtered list is always rebuilt.
    LaunchedEffect(controller.listLokasi) {
        if (controller.listLokasi.isNotEmpty() && controller.lokasiItem.kode.isBlank() && !controller.isEdit) {
            controller.processNewLokasi()
        }
        controller.refreshFilteredList()
    }
    // The snackbar runs in the composable's own scope, not in this effect. dismissError flips
    // showError, which changes this effect's key and cancels it. Running the snackbar here would
    // cut it off after about 100 ms.
    LaunchedEffect(controller.showError) {
        // A blank message shows nothing and returns before dismissError, so showError stays as it
        // is.
        if (!controller.showError || controller.errorMessage.isBlank()) return@LaunchedEffect
        scope.launch {
            snackbarHostState.showSnackbar(
                controller.errorMessage,
                duration = SnackbarDuration.Short
            )
        }
        // dismissError comes after a short pause rather than after the snackbar ends. This lets
        // the next error flip showError from false to true again and retrigger the effect while
        // this message is still visible.
        delay(100)
        controller.dismissError()
    }
    // This follows the same pattern as the error effect. The snackbar runs in the outer scope so
    // that clearing showSuccess, which cancels this effect, does not cancel the message.
    LaunchedEffect(controller.showSuccess) {
        if (!controller.showSuccess || controller.successMessage.isBlank()) return@LaunchedEffect
        scope.launch {
            snackbarHostState.showSnackbar(
                controller.successMessage,
                duration = SnackbarDuration.Short
            )
        }
        delay(100)
        controller.dismissSuccess()
    }
    Column(modifier = modifier
            .fillMaxSize()
            .background(if (isGlass) glass.pageBg else colors.appBg)
            .padding(10.dp)) {
        // While loading, the whole workspace is replaced, including the dialogs and the
        // SnackbarHost, which are composed only in the else branch.
        if (controller.isLoading) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp))
                Spacer(Modifier.padding(top = 8.dp))
                Text(
                    "Memuat data lokasi...",
                    color = colors.textMuted,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        } else {
            BoxWithConstraints(Modifier.fillMaxSize()) {
                // Wide screens get a single-row toolbar with sorting and counters
                val isDesktop = maxWidth >= 900.dp
                Column(modifier = Modifier.fillMaxSize()){
                    if (isDesktop) {
                        Row(
                            modifier = Modifier.fillMaxWidth()
                                .background(if (isGlass) glass.glassPanelBg else colors.bgSurface)
                                .padding(horizontal = 12.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            ErpSearchField(
                                value = controller.searchLokasiText,
                                onValueChange = { onSearchLokasiChanged(controller, it) },
                                label = "Cari kode atau nama lokasi/cabang...",
                                modifier = Modifier.weight(1f),
                                onClear = {
                                    controller.searchLokasiText = ""
                                    controller.refreshFilteredList()
                                }
                            )
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    "Urut:",
                                    color = colors.textMuted,
                                    style = MaterialTheme.typography.labelSmall.copy(
                                        fontWeight = FontWeight.Medium
                                    ),
                                    modifier = Modifier.padding(end = 2.dp)
                                )
                                // These keys are compared directly against controller.urutKey, so
                                // they must match the values the controller sorts by.
                                listOf("kode" to "Kode", "nama" to "Nama").forEach { (key, label) ->
                                    val isSelected = controller.urutKey == key
                                    val arrow = if (isSelected) {
                                        // ▲ marks ascending (urutNaik true) and ▼ descending.
                                        // Chips that are not selected get no arrow.
                                        if (controller.urutNaik) " ▲" else " ▼"
                                    } else ""
                                    Surface(
                                        modifier = Modifier.height(26.dp)
                                            .clip(RoundedCornerShape(14.dp))
                                            .clickable {
                                                // Clicking the active chip only reverses the
                                                // direction. Clicking the other chip switches the
                                                // key and always starts ascending.
                                                if (controller.urutKey == key) {
                                                    controller.urutNaik = !controller.urutNaik
                                                } else {
                                                    controller.urutKey = key
                                                    controller.urutNaik = true
                                                }
                                                // The filtered list is not recomputed on its own, so
                                                // every change to the sort, search text or clear
                                                // action ends with refreshFilteredList.
                                                controller.refreshFilteredList()
                                            },
                                        shape = RoundedCornerShape(14.dp),
                                        color = if (isSelected) {
                                            if (isGlass) glass.selectedTint else colors.accentPrimary.copy(alpha = 0.12f)
                                        } else {
                                            if (isGlass) glass.glassCardBg else colors.bgElevated.copy(alpha = 0.7f)
                                        },
                                        border = androidx.compose.foundation.BorderStroke(
                                            1.dp,
                                            if (isSelected) {
                                                if (isGlass) glass.accentPrimary else colors.accentPrimary.copy(alpha = 0.6f)
                                            } else {
                                                if (isGlass) glass.glassBorderSubtle else colors.borderSubtle
                                            }
                                        )
                                    ) {
                                        UrutChipLabel(label, arrow, isSelected, colors)
                                    }
                                }
                            }
                            WinUiToggleSwitch(
                                checked = controller.tampilTerhapus,
                                onCheckedChange = { onTampilTerhapusChanged(controller, it) },
                                label = "Terhapus"
                            )
                            // This shows the filtered count over the full count, for example "3/10
                            // Lokasi" when the search matches 3 of 10 locations.
                            ErpStatusPill(
                                label = "${controller.filteredLokasi.size}/${controller.listLokasi.size} Lokasi",
                                tone = ErpPillTone.INFO
                            )
                            // This sums the item counts of every location in the map. The pill is
                            // hidden when the total is zero, including when the map is empty.
                            val totalSku = controller.stockItemCountMap.values.sum()
                            if (totalSku > 0) {
                                ErpStatusPill(
                                    label = "$totalSku Total SKU",
                                    tone = ErpPillTone.SUCCESS
                                )
                            }
                            ErpButton(
                                text = "+ Lokasi Baru",
                                onClick = { onTambahLokasiClick(controller, focusKode, showMobileForm) },
                                variant = ErpButtonVariant.PRIMARY,
                                shortcutLabel = "Ctrl+N",
                                compact = true
                            )
                        }
                        Box(
                            Modifier.fillMaxWidth()
                                .height(1.dp)
                                .background(if (isGlass) glass.glassBorderSubtle else colors.borderSubtle)
                        )
                    } else {
                        Column(
                            modifier = Modifier.fillMaxWidth()
                                .background(if (isGlass) glass.glassPanelBg else colors.bgSurface)
                                .padding(horizontal = 12.dp, vertical = 8.dp)
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The back arrow appears only on the narrow layout and only when a
                                // callback is supplied.
                                onBack?.let { backAction ->
                                    val backContent =
                                        "Kembali"
                                    val backTint =
                                        colors.textPrimary
                                    Icon(
                                        Icons.AutoMirrored.Filled.ArrowBack,
                                        backContent,
                                        modifier = Modifier.size(24.dp)
                                            .clickable { backAction.invoke() },
                                        tint = backTint
                                    )
                                }
                                ErpSearchField(
                                    value = controller.searchLokasiText,
                                    onValueChange = { onCariLokasiChanged(controller, it) },
                                    label = "Cari lokasi...",
                                    modifier = Modifier.weight(1f),
                                    onClear = {
                                        controller.searchLokasiText = ""
                                        controller.refreshFilteredList()
                                    }
                                )
                                ErpButton(
                                    text = "Baru",
                                    onClick = { onBaruClick(controller, focusKode, showMobileForm) },
                                    variant = ErpButtonVariant.PRIMARY,
                                    icon = Icons.Default.Add
                                )
                            }
                        }
                        Box(
                            Modifier.fillMaxWidth()
                                .height(1.dp)
                                .background(if (isGlass) glass.glassBorderSubtle else colors.borderSubtle)
                        )
                    }
                    // In edit mode, the inspector opens only once the loaded record has a kode.
                    // Otherwise it depends on the local showMobileForm flag, which the toolbar's
                    // new-record actions and onInspectorClose receive.
                    val isInspectorOpen = showMobileForm.value ||
                        (controller.isEdit && controller.lokasiItem.kode.isNotBlank())
                    ErpAdaptiveSplitPane(
                        isInspectorOpen = isInspectorOpen,
                        onInspectorClose = { onInspectorClose(controller, showMobileForm) },
                        inspectorTitle = if (controller.isEdit) {
                            "Inspector: Ubah Lokasi ${controller.lokasiItem.kode}"
                        } else {
                            "Inspector: Tambah Lokasi Baru"
                        },
                        primaryWeight = 0.6f,
                        modifier = Modifier.weight(1f),
                        primaryPane = {
                            LokasiListPane(controller, colors)
                        },
                        inspectorHeader = {
                            LokasiFormHeader(controller, showMobileForm)
                        },
                        inspectorFields = {
                            LokasiFormFields(controller, focusKode, scope, focusNama, focusSimpan, colors)
                        },
                        inspectorActions = {
                            LokasiFormActions(controller, focusKode, showMobileForm)
                        }
                    )
                }
                // The message depends on jumlahStokLokasi. With stock rows, the user is told how
                // many rows will be cleared and that the change syncs to all devices. With none, a
                // short note replaces that text.
                if (controller.showDeleteConfirm) {
                    CustomDialog(
                        title = "Hapus Lokasi?",
                        message = buildString {
                            append("Yakin ingin menghapus lokasi ini?")
                            append("\n\n")
                            if (controller.jumlahStokLokasi > 0) {
                                append("${controller.jumlahStokLokasi} baris stok di lokasi ini akan dibersihkan ")
                                append("(hilang dari Laporan Stok & Lembar Perhitungan Stok) ")
                                append("dan ikut tersinkron ke semua perangkat.")
                            } else {
                                append("Lokasi ini tidak punya baris stok.")
                            }
                        },
                        type = DialogType.QUESTION,
                        confirmText = "HAPUS",
                        cancelText = "BATAL",
                        defaultFocusButton = 2,
                        onConfirm = { controller.eksekusiHapus() },
                        onDismiss = { controller.showDeleteConfirm = false }
                    )
                }
                // Every exit (upgrade, close or the third action) clears both the flag and
                // upgradeMessage, so a later dialog never reuses a stale message. Upgrade also
                // navigates when a callback is given.
                if (controller.showUpgradeDialog) {
                    CustomDialog(
                        title = "Batas Paket Tercapai",
                        message = controller.upgradeMessage
                            ?: "Batas paket tercapai untuk paket Anda.",
                        confirmText = "Upgrade",
                        cancelText = "Tutup",
                        thirdActionText = "Batal",
                        onConfirm = {
                            onNavigateUpgrade?.invoke()
                            controller.showUpgradeDialog = false
                            controller.upgradeMessage = null
                        },
                        onDismiss = {
                            controller.showUpgradeDialog = false
                            controller.upgradeMessage = null
                        },
                        onThirdAction = {
                            controller.showUpgradeDialog = false
                            controller.upgradeMessage = null
                        }
                    )
                }
                // The host is aligned inside the BoxWithConstraints so that snackbars float over
                // the split pane instead of taking space in the column.
                SnackbarHost(
                    hostState = snackbarHostState,
                    modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp),
                    snackbar = { data -> LokasiSnackbar(controller, data) }
                )
            }
        }
    }
}

/**
 * This is a titled panel with an optional trailing action row. The title stays on the left and the
 * actions on the right.
 */
@Composable
fun LokasiSectionCard(
    title: String,
    modifier: Modifier = Modifier,
    trailing: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                color = erpColors().bgSurface,
                shape = erpShapes().pane
            )
            .border(
                BorderStroke(1.dp, erpColors().borderSubtle),
                erpShapes().pane
            )
            .padding(12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Using fill = false lets the title shrink to fit beside the trailing actions without
            // taking up all the free space, so the actions keep their natural width.
            Column(modifier = Modifier.weight(1f, fill = false)) {
                Text(
                    text = title,
                    color = erpColors().textPrimary,
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold)
                )
            }
            // When trailing is null, no action row is added.
            trailing?.let { actions ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    actions()
                }
            }
        }
        Spacer(Modifier.height(10.dp))
        // The content gets its own full-width Column, so callers lay out children in a ColumnScope
        // under the header.
        Column(modifier = Modifier.fillMaxWidth(), content = content)
    }
}
