/*
 * Renders the customer-type master screen. It has a toolbar with search, a count pill and an add
 * button, then an adaptive split pane with the type list on the left, an edit form on the right
 * and action buttons in the footer, plus a snackbar host and a delete confirmation dialog. The
 * list, selection, form text and dialog visibility all come in as parameters, and every user
 * action is passed back through a callback. The view keeps only a flag for showing the mobile form
 * and two focus requesters that chain the name field, the sort-order field and saving.
 */
package snr.keikopos.feature.master.ui2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DialogType
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.ui2.components.ErpAdaptiveDataCollection
import snr.keikopos.ui2.components.ErpAdaptiveSplitPane
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.components.ErpGridColumn
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.components.ErpSearchField
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.ui2.components.WinUiButton
import snr.keikopos.ui2.components.WinUiCard
import snr.keikopos.ui2.components.WinUiTextBox
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.ui2.theme.rememberWinUiGlassPalette

/**
 * The view never changes items, selected or the form strings itself, so a typed character or a row
 * click appears only after the caller updates the matching parameter. The list shows items exactly
 * as given, and searchText is only displayed and reported through onSearchTextChange.
 */
@Composable
fun CustomerTypeWorkspaceView(
    items: List<CustomerTypeEntity>,
    searchText: String,
    onSearchTextChange: (String) -> Unit,
    onAdd: () -> Unit,
    onSelect: (CustomerTypeEntity) -> Unit,
    onSave: () -> Unit,
    onReset: () -> Unit,
    onRequestDelete: () -> Unit,
    onConfirmDelete: () -> Unit,
    onDismissDelete: () -> Unit,
    showDeleteConfirm: Boolean,
    selected: CustomerTypeEntity?,
    formNama: String,
    onFormNamaChange: (String) -> Unit,
    formSortOrder: String,
    onFormSortOrderChange: (String) -> Unit,
    snackbarHostState: SnackbarHostState,
    toastLevel: ToastLevel,
    modifier: Modifier = Modifier,
) {
    val colors = rememberErpColors()
    // In glass style the canvas gets no background, and the toolbar takes the glass palette's
    // panel colour instead of bgSurface.
    val isGlass = isGlassStyle()
    val glass = rememberWinUiGlassPalette()
    // This flag only drives the split pane's mobile mode. Adding or selecting sets it to true, and
    // the pane's back action sets it to false.
    var showMobileForm by remember { mutableStateOf(false) }
    // The name field's Enter moves focus to the sort-order field, whose Enter calls onSave, giving
    // a keyboard-only entry path.
    val focusNama = remember { FocusRequester() }
    val focusUrutan = remember { FocusRequester() }

    Column(
        modifier = modifier
            .fillMaxSize()
            .then(if (isGlass) Modifier else Modifier.background(colors.bgCanvas)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (isGlass) glass.glassPanelBg else colors.bgSurface)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ErpSearchField(
                value = searchText,
                onValueChange = onSearchTextChange,
                placeholder = "Cari nama tipe customer...",
                modifier = Modifier.weight(1f),
                onClear = { onSearchTextChange("") },
            )
            // Counts the list as passed in, for example three entities gives "3 Tipe".
            ErpStatusPill("${items.size} Tipe", tone = ErpPillTone.INFO)
            // onAdd runs before the mobile form opens and focus is requested, so the caller can
            // reset the selection and form first.
            ErpButton(
                label = "Tipe Baru",
                leadingIcon = Icons.Default.Add,
                variant = ErpButtonVariant.PRIMARY,
                onClick = {
                    onAdd()
                    showMobileForm = true
                    focusNama.requestFocus()
                },
            )
        }

        ErpAdaptiveSplitPane(
            showMobileForm = showMobileForm,
            onBackMobile = { showMobileForm = false },
            mobileFormTitle = if (selected == null) "Inspector: Tipe Baru" else "Inspector: ${selected.nama}",
            modifier = Modifier.weight(1f),
            leftPane = {
                val columns = remember {
                    // The columns are remembered without keys, so they are built once. Each value
                    // lambda reads from the row it is given, so new items still show correctly.
                    // Status and default compare against 1, so any other value reads Nonaktif or
                    // "-".
                    listOf(
                        ErpGridColumn("nama", "NAMA TIPE", 2f, value = { type: CustomerTypeEntity -> type.nama }),
                        ErpGridColumn("urutan", "URUTAN", 0.8f, alignCenter = true, isNumeric = true,
                            value = { type: CustomerTypeEntity -> type.sortOrder.toString() }),
                        ErpGridColumn("status", "STATUS", 0.9f, value = { type: CustomerTypeEntity ->
                            if (type.isActive == 1) "Aktif" else "Nonaktif"
                        }),
                        ErpGridColumn("default", "BAWAAN", 0.8f, value = { type: CustomerTypeEntity ->
                            if (type.isDefault == 1) "Default" else "-"
                        }),
                    )
                }

                ErpAdaptiveDataCollection(
                    items = items,
                    keySelector = { it.id },
                    columns = columns,
                    selectedKey = selected?.id,
                    onSelectItem = {
                        onSelect(it)
                        showMobileForm = true
                        focusNama.requestFocus()
                    },
                    emptyMessage = "Belum ada tipe customer",
                    mobileCardTitle = { it.nama },
                    mobileCardSubtitle = { "Urutan ${it.sortOrder}" },
                    mobileCardRightPrimary = { if (it.isActive == 1) "Aktif" else "Nonaktif" },
                    mobileCardRightSecondary = { if (it.isDefault == 1) "Default" else "" },
                    modifier = Modifier.fillMaxSize(),
                )
            },
            rightPane = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Both fields are bound to formNama and formSortOrder from the caller, not to
                    // the selected entity directly.
                    WinUiCard(title = "IDENTITAS TIPE") {
                        // Pressing Enter here does not save; it only moves focus to the sort-order
                        // field.
                        WinUiTextBox(
                            value = formNama,
                            onValueChange = onFormNamaChange,
                            label = "Nama Tipe",
                            placeholder = "Contoh: Grosir, Member, Umum",
                            modifier = Modifier.fillMaxWidth(),
                            focusRequester = focusNama,
                            onEnter = { focusUrutan.requestFocus() },
                        )
                        Spacer(Modifier.height(8.dp))
                        // Non-digits are stripped before the caller sees the text, so "1a2"
                        // becomes "12" and "-5" becomes "5". An empty string can still reach the
                        // caller, and the value stays a String for the caller to parse.
                        WinUiTextBox(
                            value = formSortOrder,
                            onValueChange = { onFormSortOrderChange(it.filter(Char::isDigit)) },
                            label = "Urutan tampil",
                            placeholder = "0",
                            modifier = Modifier.fillMaxWidth(),
                            focusRequester = focusUrutan,
                            onEnter = onSave,
                        )
                    }

                    // The safe call makes a null selection compare as false, so this note shows
                    // only when an existing default type is selected.
                    if (selected?.isDefault == 1) {
                        Text(
                            "Tipe bawaan tidak bisa dihapus. Ubah nama atau urutannya saja.",
                            color = colors.textMuted,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            },
            footer = {
                if (selected != null && selected.isDefault != 1) {
                    // The delete button appears only for a selected, non-default type, matching
                    // the note above. It only requests deletion, and the actual delete waits for
                    // the dialog's confirm.
                    WinUiButton("Hapus", onClick = onRequestDelete)
                }
                WinUiButton("Reset", onClick = onReset)
                WinUiButton(
                    text = if (selected != null) "Update" else "Simpan",
                    onClick = onSave,
                    shortcutLabel = "Enter",
                    isDefault = true,
                )
            },
        )
    }

    // Every snackbar shown through this host is drawn with the same toastLevel parameter, so the
    // caller must set the level before showing a message.
    SnackbarHost(snackbarHostState, modifier = Modifier.padding(bottom = 16.dp)) { data ->
        CustomToastSnackbar(data = data, level = toastLevel)
    }

    // Visibility depends only on showDeleteConfirm. Confirm and dismiss are forwarded, and the
    // caller must clear the flag to close the dialog. With no selection the message falls back to
    // an empty name in quotes.
    if (showDeleteConfirm) {
        CustomDialog(
            title = "Hapus Tipe",
            message = "Hapus tipe '${selected?.nama ?: ""}'?",
            confirmText = "HAPUS",
            dismissText = "BATAL",
            onConfirm = onConfirmDelete,
            onDismiss = onDismissDelete,
            buttonCount = 2,
            type = DialogType.QUESTION,
        )
    }
}
