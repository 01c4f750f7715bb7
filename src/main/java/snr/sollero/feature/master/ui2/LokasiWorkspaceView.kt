/*
 * Builds the Compose screen for maintaining stock locations on top of a LokasiController, which
 * holds the screen's data: the location list and its filtered view, search text, sort key and
 * direction, the item in the form, dialog flags and toast text. LokasiWorkspaceView picks a
 * one-row toolbar at 900 dp and wider or a compact toolbar below that, then puts the filtered list
 * in the left pane of ErpAdaptiveSplitPane and the form cards with their action buttons in the
 * right pane. Inputs write controller fields and then call refreshFilteredList or a controller
 * action, and the UI rereads controller values to redraw. Local state is limited to focus
 * requesters, the snackbar host and showMobileForm, which together with the edit state decides
 * whether the inspector pane is open.
 */
package snr.sollero.feature.master.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import snr.keikopos.feature.master.controller.LokasiController
import snr.keikopos.global.toProperCase
import snr.keikopos.models.LokasiModel
import snr.keikopos.ui2.components.ErpAdaptiveDataCollection
import snr.keikopos.ui2.components.ErpGridColumn
import snr.keikopos.global.formatNumber
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.components.WinUiCard
import snr.keikopos.ui2.theme.ErpColorPalette
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.ui2.components.WinUiInfoBadge
import snr.keikopos.ui2.components.WinUiTextBox
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.SnackbarData
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.ui2.components.WinUiButton
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.draw.clip
import kotlinx.coroutines.delay
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DialogType
import snr.keikopos.ui2.components.ErpAdaptiveSplitPane
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.components.ErpSearchField
import snr.keikopos.ui2.components.WinUiToggleSwitch
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.ui2.theme.rememberWinUiGlassPalette

/**
 * Wraps WinUiCard so every section title is shown upper-cased with Locale.ROOT, which keeps the
 * casing the same whatever the device language is; trailing, when given, goes into the card
 * header.
 */
@Composable
private fun LokasiSectionCard(
    title: String,
    modifier: Modifier = Modifier,
    trailing: @Composable (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    WinUiCard(
        modifier = modifier,
        title = title.uppercase(Locale.ROOT),
        trailingHeader = trailing,
        content = content
    )
}

/**
 * Read and write the local flag that asks ErpAdaptiveSplitPane to show the form pane; the pane is
 * also opened while an existing location is being edited (see isInspectorOpen).
 */
private fun isMobileFormShown(showMobileForm: MutableState<Boolean>) = showMobileForm.value
private fun setMobileFormShown(showMobileForm: MutableState<Boolean>, visible: Boolean) {
    showMobileForm.value = visible
}

/**
 * The search text is stored first and the list refreshed after, so refreshFilteredList filters
 * with the new text; each keystroke triggers one refresh.
 */
private fun onSearchLokasiChanged(controller: LokasiController, value: String) {
    controller.searchLokasiText = value
    controller.refreshFilteredList()
}

/**
 * Label of one sort chip; indicator is the arrow suffix (" ▲", " ▼" or empty), and the selected
 * chip gets the accent colour and a heavier weight.
 */
@Composable
private fun LokasiTabLabel(
    label: String,
    indicator: String,
    isSelected: Boolean,
    colors: ErpColorPalette
) {
    Box(
        Modifier.padding(horizontal = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = label + indicator,
            style = MaterialTheme.typography.labelSmall.copy(
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium,
                fontSize = 11.sp
            ),
            color = if (isSelected) colors.accentPrimary else colors.textSecondary
        )
    }
}

/**
 * Forwards the "Terhapus" switch to the controller, which decides how deleted locations are
 * included in the list.
 */
private fun onToggleDeletedChanged(controller: LokasiController, value: Boolean) {
    controller.toggleTampilTerhapus(value)
}

/**
 * Runs controller.resetForm, opens the form pane and then moves focus to the kode field; Compose's
 * FocusRequester throws if it is not attached to a composed node, so the kode text box must be on
 * screen when this runs.
 */
private fun onAddLokasi(
    controller: LokasiController,
    focusKode: FocusRequester,
    showMobileForm: MutableState<Boolean>
) {
    controller.resetForm()
    setMobileFormShown(showMobileForm, true)
    focusKode.requestFocus()
}

/**
 * Same steps as onSearchLokasiChanged, used by the compact toolbar's search field.
 */
private fun onSearchLokasiChangedCompact(controller: LokasiController, value: String) {
    controller.searchLokasiText = value
    controller.refreshFilteredList()
}

/**
 * Same steps as onAddLokasi, used by the compact toolbar's "Baru" button.
 */
private fun onAddLokasiCompact(
    controller: LokasiController,
    focusKode: FocusRequester,
    showMobileForm: MutableState<Boolean>
) {
    controller.resetForm()
    setMobileFormShown(showMobileForm, true)
    focusKode.requestFocus()
}

/**
 * Clearing showMobileForm alone does not close the pane while isEdit is true and kode is
 * non-blank, because isInspectorOpen also checks those; the pane closes only if
 * controller.resetForm changes them.
 */
private fun onCancelForm(
    controller: LokasiController,
    showMobileForm: MutableState<Boolean>
) {
    setMobileFormShown(showMobileForm, false)
    controller.resetForm()
}

/**
 * Shows nothing for a new location; for an existing one it shows the SKU count and total quantity,
 * with a success tone only when the quantity is above 0, so 0 or a negative total stays neutral.
 */
@Composable
private fun RowScope.LokasiSummaryRow(
    controller: LokasiController,
    colors: ErpColorPalette
) {
    if (controller.isEdit) {
        val stok = controller.totalStok(controller.lokasiItem)
        val itemCount = controller.totalItem(controller.lokasiItem)
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "$itemCount SKU",
                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold),
                color = colors.textSecondary
            )
            ErpStatusPill(
                text = "${stok.formatNumber()} Qty",
                tone = if (stok > 0) ErpPillTone.SUCCESS else ErpPillTone.NEUTRAL
            )
        }
    }
}

// Kode and nama fields of the lokasi form; Done moves focus on to the next control.
@Composable
private fun ColumnScope.LokasiForm(
    controller: LokasiController,
    kodeFocusRequester: FocusRequester,
    coroutineScope: CoroutineScope,
    namaFocusRequester: FocusRequester,
    btnSimpanFocusRequester: FocusRequester,
) {
    // Kode can be edited only for a new location (while controller.isEdit is false). Each
    // keystroke replaces kode on a copy of the current item.
    WinUiTextBox(
        value = controller.lokasiItem.kode,
        onValueChange = remember(controller) { { updateLokasiKode(controller, it) } },
        label = "Kode Lokasi",
        placeholder = "TK, GDG01...",
        modifier = Modifier.fillMaxWidth(),
        enabled = !controller.isEdit,
        focusRequester = kodeFocusRequester,
        onEnter = remember(coroutineScope, controller) {
            {
                // Enter on kode launches a coroutine that waits 100 ms and then focuses nama,
                // which keeps the onEnter callback itself non-suspending.
                coroutineScope.launch {
                    kotlinx.coroutines.delay(100)
                    namaFocusRequester.requestFocus()
                }
            }
        }
    )

    Spacer(modifier = Modifier.height(6.dp))

    // A null nama is shown as an empty field; each keystroke goes through updateLokasiNama, which
    // stores the text in proper case.
    WinUiTextBox(
        value = controller.lokasiItem.nama ?: "",
        onValueChange = remember(controller) { { updateLokasiNama(controller, it) } },
        label = "Nama Lokasi / Cabang",
        placeholder = "Toko Utama, Gudang Transit...",
        modifier = Modifier.fillMaxWidth(),
        focusRequester = namaFocusRequester,
        onEnter = remember {
            {
                btnSimpanFocusRequester.requestFocus()
            }
        }
    )
}

/**
 * Header badge with the number of SKUs the controller counts for the location in the form.
 */
@Composable
private fun LokasiSkuBadge(
    controller: LokasiController,
    colors: ErpColorPalette,
) {
    WinUiInfoBadge(
        text = "${controller.totalItem(controller.lokasiItem)} SKU Terdaftar",
        tint = colors.accentPrimary
    )
}

@Composable
private fun ColumnScope.LokasiStockSection(
    controller: LokasiController,
    colors: ErpColorPalette
) {
    // An existing location shows total quantity and the number of stock rows tied to it; a new one
    // shows only an explanatory note.
    if (controller.isEdit) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Total Kuantitas Fisik", color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
            Text(
                formatNumber(controller.totalStok(controller.lokasiItem)) + " Unit/Pcs",
                color = colors.textPrimary,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Baris Stok Terkait", color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
            // The row count turns to the warning colour when above 0, the same rows the delete
            // dialog says will be cleared.
            Text(
                "${controller.jumlahStokLokasi} baris",
                color = if (controller.jumlahStokLokasi > 0) colors.semanticWarning else colors.textPrimary,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
            )
        }
    } else {
        Text(
            text = "Lokasi baru akan langsung tersedia di modul Penjualan, Pembelian, Stock Opname, dan Transfer Stok.",
            modifier = Modifier.padding(vertical = 4.dp),
            color = colors.textSecondary,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Fixed help text; it does not read controller state.
 */
@Composable
private fun ColumnScope.LokasiNoteText(colors: ErpColorPalette) {
    Text(
        text = "• Lokasi default kasir adalah 'TK' (Toko).\n• Saat lokasi dihapus, seluruh baris stok yang terkait akan ikut dibersihkan (tombstone) dan disinkronkan secara aman ke seluruh perangkat.",
        modifier = Modifier.padding(vertical = 4.dp),
        color = colors.textMuted,
        style = MaterialTheme.typography.bodySmall.copy(fontSize = 11.5.sp)
    )
}

/**
 * Stacks the three form cards with 8 dp between them; the statistics card gets a header summary
 * only while editing.
 */
@Composable
private fun lokasiWorkspaceContent(
    controller: LokasiController,
    focusKode: FocusRequester,
    scope: CoroutineScope,
    focusNama: FocusRequester,
    focusSimpan: FocusRequester,
    colors: ErpColorPalette
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        LokasiSectionCard(title = "Identitas Lokasi") {
            LokasiForm(controller, focusKode, scope, focusNama, focusSimpan)
        }
	        // Stats header actions are only shown while editing an existing location
	        LokasiSectionCard(
	            title = "Statistik Stok & Kapasitas",
	            trailing = if (controller.isEdit) { { Row { LokasiSummaryRow(controller, colors) } } } else null
	        ) {
	            LokasiStockSection(controller, colors)
	        }
	        LokasiSectionCard(title = "Informasi Sistem") {
	            LokasiNoteText(colors)
	        }
	    }
	}

/**
 * Hapus only asks for confirmation through mintaKonfirmasiHapus; the delete itself runs from the
 * confirmation dialog in LokasiWorkspaceView when the user confirms.
 */
@Composable
private fun RowScope.lokasiActionButtons(
	controller: LokasiController,
	focusKode: FocusRequester,
	showMobileForm: MutableState<Boolean>
) {
	if (controller.isEdit) {
		WinUiButton("Hapus", onClick = { controller.mintaKonfirmasiHapus() })
	}
	// Reset clears the form and returns focus to kode, leaving the form pane state as it is.
	WinUiButton("Reset", onClick = {
		controller.resetForm()
		focusKode.requestFocus()
	})
	// The label follows isEdit: "Update" for an existing location, "Simpan" for a new one.
	val saveText = if (controller.isEdit) "Update" else "Simpan"
	// After simpanLokasi returns, the local form flag is cleared whatever the save did; the pane
	// still stays open while isEdit is true with a non-blank kode.
	WinUiButton(saveText, isDefault = true, shortcutLabel = "F10", onClick = {
	    controller.simpanLokasi()
	    showMobileForm.value = false
	})
}

/**
 * The toast level is read from the controller when the snackbar is drawn, not when the message was
 * queued.
 */
@Composable
private fun lokasiSnackbarContent(
    controller: LokasiController,
    data: SnackbarData
) {
    CustomToastSnackbar(
        data = data,
        level = controller.toastLevel
    )
}

/**
 * Entry point of the screen; onBack adds a back arrow to the compact toolbar only, and
 * onNavigateUpgrade is called from the plan-limit dialog.
 */
@Composable
fun LokasiWorkspaceView(
    controller: LokasiController,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    onNavigateUpgrade: (() -> Unit)? = null
) {
    val colors = rememberErpColors()
    val glass = rememberWinUiGlassPalette()
    val isGlass = isGlassStyle()
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val focusKode = remember { FocusRequester() }
    val focusNama = remember { FocusRequester() }
    val focusSimpan = remember { FocusRequester() }
    val showMobileForm = remember { mutableStateOf(false) }
    // Compose compares effect keys with equals, so this reruns whenever the location list changes.
    // Example: a load that turns an empty list into 3 locations, while kode is blank and nothing
    // is being edited, calls resetForm and then refreshFilteredList; with an empty list only the
    // refresh runs.
    LaunchedEffect(controller.listLokasi) {
        if (controller.listLokasi.isNotEmpty() && controller.lokasiItem.kode.isBlank() && !controller.isEdit) {
            controller.resetForm()
        }
        controller.refreshFilteredList()
    }
    // showSnackbar suspends until the snackbar is dismissed, and only then is toastMessage
    // cleared. Clearing it to null changes the key, so a later identical message still shows
    // again; a new message arriving first restarts the effect and cancels the wait on the old one.
    LaunchedEffect(controller.toastMessage) {
        controller.toastMessage?.takeIf { it.isNotBlank() }?.let { msg ->
            snackbarHostState.showSnackbar(msg)
            controller.toastMessage = null
        }
    }
    Column(modifier = modifier
            .fillMaxSize()
            .background(if (isGlass) glass.glassPanelBg else colors.bgCanvas)
            .padding(10.dp)) {
        // While loading, the whole workspace is replaced by a spinner and text, so no toolbar,
        // list or dialog is composed.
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
            // The Column fills the box, and the dialogs and snackbar host declared after it are
            // drawn over it as siblings in the same box.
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
                                placeholder = "Cari kode atau nama lokasi/cabang...",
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
                                // Two sort chips are built from key and label pairs; the key is
                                // what gets stored in controller.urutKey.
                                listOf("kode" to "Kode", "nama" to "Nama").forEach { (key, label) ->
                                    val isSelected = controller.urutKey == key
                                    val arrow = if (isSelected) {
                                        if (controller.urutNaik) " ▲" else " ▼"
                                    } else ""
                                    Surface(
                                        modifier = Modifier.height(26.dp)
                                            .clip(RoundedCornerShape(14.dp))
                                            .clickable {
                                                // Tapping the current key flips the direction;
                                                // tapping the other key selects it ascending.
                                                // Example: key "kode" ascending, tap Kode gives
                                                // "kode" descending; then tap Nama gives "nama"
                                                // ascending. The list is refreshed after either
                                                // case.
                                                if (controller.urutKey == key) {
                                                    controller.urutNaik = !controller.urutNaik
                                                } else {
                                                    controller.urutKey = key
                                                    controller.urutNaik = true
                                                }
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
                                        LokasiTabLabel(label, arrow, isSelected, colors)
                                    }
                                }
                            }
                            WinUiToggleSwitch(
                                checked = controller.tampilTerhapus,
                                onCheckedChange = { onToggleDeletedChanged(controller, it) },
                                label = "Terhapus"
                            )
                            // Shows filtered count over full count, for example "3/10 Lokasi" when
                            // the search leaves 3 of 10 locations.
                            ErpStatusPill(
                                text = "${controller.filteredLokasi.size}/${controller.listLokasi.size} Lokasi",
                                tone = ErpPillTone.INFO
                            )
                            // Sums the SKU counts of all entries in stockItemCountMap; the pill is
                            // left out when the sum is 0.
                            val totalSku = controller.stockItemCountMap.values.sum()
                            if (totalSku > 0) {
                                ErpStatusPill(
                                    text = "$totalSku Total SKU",
                                    tone = ErpPillTone.SUCCESS
                                )
                            }
                            ErpButton(
                                label = "+ Lokasi Baru",
                                onClick = { onAddLokasi(controller, focusKode, showMobileForm) },
                                variant = ErpButtonVariant.PRIMARY,
                                hotkey = "Ctrl+N",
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
                                // The back arrow is only composed when onBack was given; the wide
                                // toolbar never has one.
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
                                    onValueChange = { onSearchLokasiChangedCompact(controller, it) },
                                    placeholder = "Cari lokasi...",
                                    modifier = Modifier.weight(1f),
                                    onClear = {
                                        controller.searchLokasiText = ""
                                        controller.refreshFilteredList()
                                    }
                                )
                                ErpButton(
                                    label = "Baru",
                                    onClick = { onAddLokasiCompact(controller, focusKode, showMobileForm) },
                                    variant = ErpButtonVariant.PRIMARY,
                                    leadingIcon = Icons.Default.Add
                                )
                            }
                        }
                        Box(
                            Modifier.fillMaxWidth()
                                .height(1.dp)
                                .background(if (isGlass) glass.glassBorderSubtle else colors.borderSubtle)
                        )
                    }
                    // The form pane is open when the local flag is set or when an existing
                    // location with a non-blank kode is being edited. Example: choosing a row sets
                    // edit state, which opens the pane even though showMobileForm stays false.
                    val isInspectorOpen = showMobileForm.value ||
                        (controller.isEdit && controller.lokasiItem.kode.isNotBlank())
                    // On a narrow layout the pane's back action is onCancelForm, which clears the
                    // flag and resets the controller form.
                    ErpAdaptiveSplitPane(
                        showMobileForm = isInspectorOpen,
                        onBackMobile = { onCancelForm(controller, showMobileForm) },
                        mobileFormTitle = if (controller.isEdit) {
                            "Inspector: Ubah Lokasi ${controller.lokasiItem.kode}"
                        } else {
                            "Inspector: Tambah Lokasi Baru"
                        },
                        modifier = Modifier.weight(1f),
                        leftPane = {
                            LokasiListPane(controller, colors)
                        },
                        rightPane = {
                            LokasiFormHeader(controller, showMobileForm)
                            lokasiWorkspaceContent(controller, focusKode, scope, focusNama, focusSimpan, colors)
                        },
                        footer = {
                            lokasiActionButtons(controller, focusKode, showMobileForm)
                        }
                    )
                }
                // Shown while controller.showDeleteConfirm is true; dismissing only clears that
                // flag, while confirming calls eksekusiHapus and leaves closing the dialog to the
                // controller.
                if (controller.showDeleteConfirm) {
                    CustomDialog(
                        title = "Hapus Lokasi?",
                        message = buildString {
                            append("Yakin ingin menghapus lokasi ini?")
                            append("\n\n")
                            // Example: with jumlahStokLokasi = 5 the message says 5 stock rows
                            // will be cleared and synced; with 0 it says the location has no stock
                            // rows.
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
                        dismissText = "BATAL",
                        onConfirm = { controller.eksekusiHapus() },
                        onDismiss = { controller.showDeleteConfirm = false }
                    )
                }
                // Both buttons clear the flag and the message so a later limit hit shows fresh
                // text; confirm calls onNavigateUpgrade first, and if none was given it only
                // closes the dialog. A null message falls back to a fixed text.
                if (controller.showUpgradeDialog) {
                    CustomDialog(
                        title = "Batas Paket Tercapai",
                        message = controller.upgradeMessage
                            ?: "Batas paket tercapai untuk paket Anda.",
                        confirmText = "Upgrade",
                        dismissText = "Tutup",
                        onConfirm = {
                            onNavigateUpgrade?.invoke()
                            controller.showUpgradeDialog = false
                            controller.upgradeMessage = null
                        },
                        onDismiss = {
                            controller.showUpgradeDialog = false
                            controller.upgradeMessage = null
                        }
                    )
                }
                // Aligned to the bottom centre of the BoxWithConstraints, 16 dp up, so it sits
                // over the list and form.
                SnackbarHost(
                    hostState = snackbarHostState,
                    modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp),
                    snackbar = { data -> lokasiSnackbarContent(controller, data) }
                )
            }
        }
    }
}

/** The locations as a grid: code, name, items and stock per location, status. */
@Composable
private fun LokasiListPane(controller: LokasiController, colors: ErpColorPalette) {
    // The column list is remembered with no keys, so it is built once per composition of this
    // pane.
    val columns = remember {
        listOf(
            ErpGridColumn("kode", "KODE", 1f, false, false, false, { lok: LokasiModel -> lok.kode }),
            ErpGridColumn("nama", "NAMA LOKASI / CABANG", 2.2f, false, false, false, { lok: LokasiModel -> lok.nama ?: "-" }),
            ErpGridColumn("item", "TOTAL ITEM", 1f, true, false, true, { lok: LokasiModel -> "${controller.totalItem(lok)} SKU" }),
            ErpGridColumn("stok", "TOTAL STOK", 1.1f, true, false, true, { lok: LokasiModel -> formatNumber(controller.totalStok(lok)) }),
            ErpGridColumn("status", "STATUS", 0.9f, false, true, false, { lok: LokasiModel -> if (lok.isDeleted == 1) "Terhapus" else "Aktif" })
        )
    }

    // Read once per composition; sort, search and the deleted switch change it only through
    // refreshFilteredList.
    val filteredLokasi = controller.filteredLokasi
    // Must use the same id-or-kode fallback as keySelector so the row being edited is highlighted.
    // Null while creating a new lokasi, so no row is highlighted.
    val selectedKey = if (controller.isEdit) controller.lokasiItem.id.ifBlank { controller.lokasiItem.kode } else null

    // Rows are keyed by id, or by kode when id is blank, and tapping a row hands the model to
    // pilihLokasi.
    ErpAdaptiveDataCollection(
        items = filteredLokasi,
        columns = columns,
        keySelector = { lok -> lok.id.ifBlank { lok.kode } },
        selectedKey = selectedKey,
        onSelectItem = { controller.pilihLokasi(it) },
        sortKey = controller.urutKey,
        sortAscending = controller.urutNaik,
        onSortChange = {
            if (controller.urutKey == it) {
                controller.urutNaik = !controller.urutNaik
            } else {
                controller.urutKey = it
                controller.urutNaik = true
            }
            controller.refreshFilteredList()
        },
        modifier = Modifier.fillMaxSize(),
        emptyMessage = "Belum ada lokasi",
        mobileCardTitle = { lok -> lok.nama ?: lok.kode },
        mobileCardSubtitle = { lok -> "Kode: ${lok.kode}" },
        mobileCardRightPrimary = { lok -> "${controller.totalItem(lok)} Item" },
        mobileCardRightSecondary = { lok -> "Stok: ${formatNumber(controller.totalStok(lok))}" }
    )
}

/** The title of the form: the location being changed, or a new one. */
@Composable
private fun LokasiFormHeader(controller: LokasiController, showMobileForm: MutableState<Boolean>) =
    Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // The title shows the kode being edited, or "Lokasi Baru" for a new location.
        Text(if (controller.isEdit) "Ubah Lokasi ${controller.lokasiItem.kode}" else "Lokasi Baru", Modifier.weight(1f),
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold))
        // The SKU badge is only shown while editing and takes its palette from rememberErpColors
        // here.
        if (controller.isEdit) LokasiSkuBadge(controller, rememberErpColors())
    }

// The kode can only be changed while creating a new lokasi.
private fun updateLokasiKode(controller: LokasiController, it: String) {
    // Outside edit mode each keystroke replaces lokasiItem with a copy whose kode is in proper
    // case; in edit mode input is ignored, matching the disabled field.
    if (!controller.isEdit) {
        controller.lokasiItem = controller.lokasiItem.copy(kode = it.toProperCase())
    }
}

/**
 * Nama can always be changed; each keystroke stores a proper-cased copy, so the field shows the
 * converted text rather than the raw input.
 */
private fun updateLokasiNama(controller: LokasiController, it: String) {
    controller.lokasiItem = controller.lokasiItem.copy(nama = it.toProperCase())
}
