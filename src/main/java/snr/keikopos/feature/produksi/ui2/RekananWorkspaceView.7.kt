/*
 * Shows a partner list beside an edit form and keeps almost no data of its own. The list, the
 * record being edited, the edit flag and the delete-confirm flag all come from the caller and go
 * back through callbacks, so every keystroke and click is sent upward and only shows up once the
 * caller passes a new value back in. Local state covers only the sort key, the sort direction and
 * whether the compact form is open. Filtering happens before this view; here the already filtered
 * list is only sorted, counted and drawn. Saving and deleting are done by the caller through
 * saveRekanan and deleteRekanan.
 */
package snr.keikopos.feature.produksi.ui2

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.produksi.LocalProductionLabels
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DialogType
import snr.keikopos.models.RekananModel
import snr.keikopos.ui2.components.ErpAdaptiveSplitPane
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.components.ErpSearchField
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.theme.LocalErpColors
import snr.keikopos.ui2.theme.LocalIsGlass
import snr.keikopos.ui2.theme.LocalWinUiGlassPalette

// Picks the desktop or compact arrangement of the search bar, sort chips, split pane
// and delete confirmation depending on the available width; F10 / Ctrl+S, Ctrl+N and Esc act on
// the form.
@Composable
fun RekananWorkspaceView(
    listRekanan: List<RekananModel>,
    filteredRekanan: List<RekananModel>,
    searchText: String,
    onSearchChange: (String) -> Unit,
    rekananItem: RekananModel,
    onRekananChange: (RekananModel) -> Unit,
    isEdit: Boolean,
    onEditChange: (Boolean) -> Unit,
    showDeleteConfirm: Boolean,
    onShowDeleteConfirmChange: (Boolean) -> Unit,
    saveRekanan: () -> Unit,
    deleteRekanan: () -> Unit,
    headerActions: @Composable () -> Unit = {},
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null
) {
    val labels = LocalProductionLabels.current
    val isGlass = LocalIsGlass.current
    val glass = LocalWinUiGlassPalette.current
    val colors = LocalErpColors.current
    // Local flag for opening the form pane; the pane also opens by itself while an existing record
    // with a name is being edited (see the split pane below).
    var showMobileForm by remember { mutableStateOf(false) }
    // Sort key; the sort chips below set it to "nama", "jenisProses" or "kontak", and any other
    // value falls back to sorting by name.
    var urutKey by remember { mutableStateOf("nama") }
    // True means ascending; a newly chosen key always starts ascending.
    var urutNaik by remember { mutableStateOf(true) }
    // Re-sorted only when the filtered list, the key or the direction changes, not on every
    // recomposition.
    val sortedItems = remember(filteredRekanan, urutKey, urutNaik) {
        // Comparison is case-insensitive because each value is lowercased first, so "budi" and
        // "Budi" sort together.
        val sorted = when (urutKey) {
            "jenisProses" -> filteredRekanan.sortedBy { it.jenisProses.lowercase() }
            "kontak" -> filteredRekanan.sortedBy { it.kontak.lowercase() }
            else -> filteredRekanan.sortedBy { it.nama.lowercase() }
        }
        // Descending order is just the ascending result reversed, so rows with equal keys also
        // swap their relative order.
        if (urutNaik) sorted else sorted.reversed()
    }
    // Only focusNama is ever asked for focus (by Ctrl+N and the desktop new button); the other
    // requesters are only attached to their fields.
    val focusNama = remember { FocusRequester() }
    val focusJenisProses = remember { FocusRequester() }
    val focusNpwp = remember { FocusRequester() }
    val focusKontak = remember { FocusRequester() }
    val focusAlamat = remember { FocusRequester() }
    val focusTelepon = remember { FocusRequester() }
    val focusKeterangan = remember { FocusRequester() }
    // Clearing works by sending a fresh RekananModel() up and leaving edit mode; both changes take
    // effect only once the caller passes them back.
    val resetForm: () -> Unit = {
        onRekananChange(RekananModel())
        onEditChange(false)
    }

    // F10 / Ctrl+S saves, Ctrl+N starts a new entry, Escape closes the mobile form
    val onPreviewKeyEvent = remember(saveRekanan, resetForm) {
        { event: KeyEvent ->
            if (event.type == KeyEventType.KeyDown) {
                // Only KeyDown is handled, so the KeyUp of the same keys falls through. Returning
                // true consumes the event and returning false lets other handlers see it.
                when {
                    // Unlike the Simpan footer button, the keyboard save also closes the compact
                    // form right away.
                    event.key == Key.F10 || (event.isCtrlPressed && event.key == Key.S) -> {
                        saveRekanan()
                        showMobileForm = false
                        true
                    }
                    // The focus request here is not wrapped in runCatching, unlike the same
                    // request in the desktop button.
                    event.isCtrlPressed && event.key == Key.N -> {
                        resetForm()
                        showMobileForm = true
                        focusNama.requestFocus()
                        true
                    }
                    // Escape is consumed only when the form is open. With the form closed it
                    // returns false, so an outer handler can still act on it.
                    event.key == Key.Escape -> {
                        if (showMobileForm) {
                            showMobileForm = false
                            true
                        } else false
                    }
                    else -> false
                }
            } else false
        }
    }

    // Because this is the preview pass, the shortcuts run before a focused text field inside gets
    // the key, so Ctrl+S or F10 work while typing.
    BoxWithConstraints(modifier = modifier.onPreviewKeyEvent(onPreviewKeyEvent)) {
        // Layout switches at 900 dp wide: 900.dp gets the desktop toolbar and 899.dp gets the
        // compact one.
        val isDesktop = maxWidth >= 900.dp

        Column(modifier = Modifier.fillMaxSize()) {
            // Desktop toolbar: search, sort chips, a count pill and a new-entry button in one row,
            // then a 1 dp divider.
            if (isDesktop) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(if (isGlass) glass.glassPanelBg else colors.bgSurface)
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With weight(1f) the search field takes whatever width is left after the
                    // chips, pill and button are measured.
                    ErpSearchField(
                        value = searchText,
                        onValueChange = onSearchChange,
                        placeholder = "Cari nama ${labels.rekanan.lowercase()}, jenis proses, kontak, telepon, atau alamat...",
                        onClear = { onSearchChange("") },
                        modifier = Modifier.weight(1f)
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Label for the row of sort chips that follows.
                        Text(
                            "Urut:",
                            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Medium),
                            color = colors.textMuted,
                            modifier = Modifier.padding(end = 2.dp)
                        )
                        // Each pair is a sort key for urutKey and its chip caption; the keys must
                        // match the branches of the sort above or the chip falls back to name
                        // order.
                        val sortOptions = listOf("nama" to "Nama", "jenisProses" to "Proses", "kontak" to "Kontak")
                        sortOptions.forEach { (key, label) ->
                            val isSelected = urutKey == key
                            // Only the active chip gets an arrow, for example "Nama ▲" when
                            // sorting by name ascending and "Kontak ▼" after a second click on
                            // Kontak.
                            val indicator = if (isSelected) {
                                if (urutNaik) " ▲" else " ▼"
                            } else ""
                            val optionShape = RoundedCornerShape(14.dp)

                            // Fill colour comes from the glass palette in glass mode, otherwise
                            // from the ERP colours with reduced alpha.
                            val background = if (isSelected) {
                                if (isGlass) glass.selectedTint else colors.accentPrimary.copy(alpha = 0.12f)
                            } else {
                                if (isGlass) glass.glassCardBg else colors.bgElevated.copy(alpha = 0.7f)
                            }
                            // The border follows the same rule: accent-coloured when selected,
                            // subtle otherwise.
                            val border = BorderStroke(
                                1.dp,
                                if (isSelected) {
                                    if (isGlass) glass.accentPrimary else colors.accentPrimary.copy(alpha = 0.6f)
                                } else {
                                    if (isGlass) glass.glassBorderSubtle else colors.borderSubtle
                                }
                            )

                            // The clip shape matches the Surface shape, so the click ripple stays
                            // inside the rounded chip.
                            Surface(
                                modifier = Modifier
                                    .height(26.dp)
                                    .clip(RoundedCornerShape(14.dp))
                                    .clickable {
                                        // Same key flips the direction, a new key starts ascending
                                        if (urutKey == key) {
                                            // Clicking the active chip only flips the direction
                                            // and leaves the key as it is.
                                            urutNaik = !urutNaik
                                        } else {
                                            // Switching to another key resets the direction to
                                            // ascending, whatever it was before.
                                            urutKey = key
                                            urutNaik = true
                                        }
                                    },
                                shape = optionShape,
                                color = background,
                                border = border
                            ) {
                                // Bold weight and accent colour mark the active chip on top of its
                                // arrow.
                                Text(
                                    label + indicator,
                                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                                    style = MaterialTheme.typography.labelSmall,
                                    fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                                    color = if (isSelected) colors.accentPrimary else colors.textPrimary
                                )
                            }
                        }
                    }
                    // Shows visible over total, for example "3/10" when the search matches 3 of 10
                    // partners; the first number counts the sorted, filtered list.
                    ErpStatusPill("${sortedItems.size}/${listRekanan.size} ${labels.rekanan}", tone = ErpPillTone.INFO)
                    // Clears the form, opens it and puts the cursor in the name field; an
                    // exception from the focus request is swallowed by runCatching.
                    ErpButton(
                        label = "+ ${labels.rekanan} Baru",
                        onClick = {
                            resetForm()
                            showMobileForm = true
                            runCatching { focusNama.requestFocus() }
                        },
                        variant = ErpButtonVariant.PRIMARY,
                        hotkey = "Ctrl+N",
                        compact = true
                    )
                }
                // 1 dp divider between the toolbar and the split pane.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(if (isGlass) glass.glassBorderSubtle else colors.borderSubtle)
                )
            } else {
                // Compact toolbar: an optional back arrow, a shorter search hint and a "Baru"
                // button, with no sort chips or count.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(if (isGlass) glass.glassPanelBg else colors.bgSurface)
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The back arrow appears only when the caller passes onBack.
                        if (onBack != null) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = "Kembali",
                                modifier = Modifier
                                    .size(24.dp)
                                    .clickable { onBack() },
                                tint = colors.textPrimary
                            )
                        }
                        // Same search state as the desktop field, so a query typed in one layout
                        // carries over when the width changes.
                        ErpSearchField(
                            value = searchText,
                            onValueChange = onSearchChange,
                            placeholder = "Cari ${labels.rekanan.lowercase()}...",
                            onClear = { onSearchChange("") },
                            modifier = Modifier.weight(1f)
                        )
                        // Clears and opens the form like Ctrl+N, but does not request focus for
                        // the name field.
                        ErpButton(
                            label = "Baru",
                            onClick = { resetForm(); showMobileForm = true },
                            variant = ErpButtonVariant.PRIMARY,
                            leadingIcon = Icons.Default.Add
                        )
                    }
                }
                // 1 dp divider, the same as in the desktop layout.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(if (isGlass) glass.glassBorderSubtle else colors.borderSubtle)
                )
            }

            // The form pane opens when the local flag is set, or while editing a record whose name
            // is not blank. In that second case Escape or Simpan alone do not close it, because
            // isEdit keeps it open until resetForm ends edit mode.
            ErpAdaptiveSplitPane(
                showMobileForm = showMobileForm || (isEdit && rekananItem.nama.isNotBlank()),
                onBackMobile = {
                    resetForm()
                    showMobileForm = false
                },
                mobileFormTitle = if (isEdit) "Inspector: Ubah ${rekananItem.nama}" else "Inspector: Tambah ${labels.rekanan}",
                modifier = Modifier.weight(1f),
                leftPane = {
                    if (sortedItems.isEmpty()) {
                        // Shown both when there are no partners at all and when the search matches
                        // none.
                        Text(
                            "Belum ada ${labels.rekanan.lowercase()}",
                            modifier = Modifier.padding(12.dp),
                            style = MaterialTheme.typography.bodySmall
                        )
                    } else {
                        // Rows come from sortedItems, so the list follows the chosen sort order
                        // and direction.
                        LazyColumn(modifier = Modifier.fillMaxSize()) {
                            // Each row loads its record into the form and switches to edit mode.
                            items(sortedItems) { item ->
                                val selected = isEdit && item == rekananItem
                                // Selection uses ==, so a row stays bold only while the form model
                                // still equals that list entry.
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable {
                                            // The list entry itself is handed up; later field
                                            // edits send copies of it, not changes to the entry.
                                            onRekananChange(item)
                                            onEditChange(true)
                                            // Opens the form pane even in the desktop layout; how
                                            // the split pane uses it at that width is up to
                                            // ErpAdaptiveSplitPane.
                                            showMobileForm = true
                                        }
                                        .padding(horizontal = 12.dp, vertical = 8.dp)
                                ) {
                                    // Name line, bold for the selected row.
                                    Text(
                                        item.nama,
                                        style = MaterialTheme.typography.bodyMedium,
                                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                                    )
                                    // Only non-blank parts are joined. "Sablon" with an empty
                                    // contact shows just "Sablon", and both blank gives an empty
                                    // line.
                                    Text(
                                        listOf(item.jenisProses, item.kontak)
                                            .filter { it.isNotBlank() }
                                            .joinToString(" · "),
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                }
                            }
                        }
                    }
                },
                rightPane = {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Each field sends up a copy of the current rekananItem with one property
                        // changed. Text appears only after the caller feeds that copy back as the
                        // new rekananItem.
                        OutlinedTextField(
                            value = rekananItem.nama,
                            onValueChange = { onRekananChange(rekananItem.copy(nama = it)) },
                            label = { Text("Nama ${labels.rekanan}") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth().focusRequester(focusNama)
                        )
                        // Process type, which is also a sort key and part of the row subtitle.
                        OutlinedTextField(
                            value = rekananItem.jenisProses,
                            onValueChange = { onRekananChange(rekananItem.copy(jenisProses = it)) },
                            label = { Text("Jenis Proses") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth().focusRequester(focusJenisProses)
                        )
                        // Tax number field, single line.
                        OutlinedTextField(
                            value = rekananItem.npwp,
                            onValueChange = { onRekananChange(rekananItem.copy(npwp = it)) },
                            label = { Text("NPWP") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth().focusRequester(focusNpwp)
                        )
                        // Contact field, which is also a sort key and shown in the row subtitle.
                        OutlinedTextField(
                            value = rekananItem.kontak,
                            onValueChange = { onRekananChange(rekananItem.copy(kontak = it)) },
                            label = { Text("Kontak") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth().focusRequester(focusKontak)
                        )
                        // Address has no singleLine, so it can wrap and take line breaks.
                        OutlinedTextField(
                            value = rekananItem.alamat,
                            onValueChange = { onRekananChange(rekananItem.copy(alamat = it)) },
                            label = { Text("Alamat") },
                            modifier = Modifier.fillMaxWidth().focusRequester(focusAlamat)
                        )
                        // Phone field, single line.
                        OutlinedTextField(
                            value = rekananItem.telepon,
                            onValueChange = { onRekananChange(rekananItem.copy(telepon = it)) },
                            label = { Text("Telepon") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth().focusRequester(focusTelepon)
                        )
                        // Notes field is multi-line like the address.
                        OutlinedTextField(
                            value = rekananItem.keterangan,
                            onValueChange = { onRekananChange(rekananItem.copy(keterangan = it)) },
                            label = { Text("Keterangan") },
                            modifier = Modifier.fillMaxWidth().focusRequester(focusKeterangan)
                        )
                    }
                },
                footer = {
                    if (isEdit) {
                        // Delete appears only in edit mode and only raises the caller's confirm
                        // flag; nothing is deleted until the dialog is confirmed.
                        ErpButton(
                            label = "Hapus",
                            onClick = { onShowDeleteConfirmChange(true) }
                        )
                    }
                    ErpButton(
                        label = "Batal",
                        onClick = {
                            resetForm()
                            showMobileForm = false
                        }
                    )
                    ErpButton(
                        label = "Simpan",
                        onClick = { saveRekanan() },
                        variant = ErpButtonVariant.PRIMARY
                    )
                }
            )
        }

        // Shown while the caller's showDeleteConfirm flag is true; this view only reads the flag
        // and asks the caller to change it.
        if (showDeleteConfirm) {
            // Confirming deletes, clears the flag and closes the form, but leaves resetting
            // rekananItem and isEdit to the caller. Dismissing only clears the flag, so the form
            // stays as it was.
            CustomDialog(
                title = "Hapus ${labels.rekanan}?",
                message = "Yakin ingin menghapus ${rekananItem.nama}?",
                onConfirm = {
                    deleteRekanan()
                    onShowDeleteConfirmChange(false)
                    showMobileForm = false
                },
                onDismiss = { onShowDeleteConfirmChange(false) },
                confirmText = "HAPUS",
                dismissText = "BATAL",
                buttonCount = 2,
                type = DialogType.QUESTION
            )
        }
    }
}
