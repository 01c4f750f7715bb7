/*
 * Shows access levels in a grid and a permission editor, with a HakAksesController that owns the
 * snackbar state and toast level. The chips choose the active category. Its "all" box and per-item
 * boxes read from currentHakAkses and write through the controller's toggle methods. Saving either
 * renames or creates a level, depending on newLevel and isNewRole in the controller.
 */
package snr.keikopos.feature.master.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.master.controller.DEFAULT_PERMISSION_CATEGORIES
import snr.keikopos.feature.master.controller.HakAksesController
import snr.keikopos.feature.master.controller.PermissionItem
import snr.keikopos.feature.master.controller.hitungIzinAktif
import snr.keikopos.global.CustomDialog
import snr.keikopos.models.HakAksesModel
import snr.keikopos.ui2.components.ErpGridColumn
import snr.keikopos.ui2.components.WinUiButton
import snr.keikopos.ui2.components.WinUiTextBox

/**
 * The access levels: the grid with each level's granted permissions, and the permission tree of
 * the chosen level by category (a whole category at once, or each permission).
 */
@Composable
fun HakAksesWorkspaceView(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val switcher = LocalRepositorySwitcher.current
    val session = LocalSessionManager.current
    val snackbarHostState = remember { SnackbarHostState() }
    // The controller gets the snackbar host directly, and the workspace reads its toastLevel.
    val controller = remember { HakAksesController(switcher, session, scope, snackbarHostState) }
    LaunchedEffect(controller) { controller.loadData() }
    val columns = remember {
        listOf(
            ErpGridColumn("level", "LEVEL", 2f, value = { h: HakAksesModel -> h.level }),
            ErpGridColumn("izin", "IZIN", 1f, isNumeric = true, value = { h: HakAksesModel -> hitungIzinAktif(h).toString() }),
        )
    }
    // The level being edited in this composition. Its id also selects the grid row, and a blank id
    // becomes null, meaning no selection.
    val hak = controller.currentHakAkses
    // New calls prepareNewRole, and a grid pick calls selectRole. Hapus shows only for an existing
    // level with a non-blank id, and save is disabled while processing.
    MasterWorkspace(
        "Hak Akses", onBack, controller.searchQuery, { controller.searchQuery = it; controller.refreshFilteredList() },
        controller::prepareNewRole, controller.filteredHakAkses, { it.id }, columns, hak.id.ifBlank { null }, controller::selectRole,
        snackbarHostState, controller.toastLevel,
        footer = {
            if (!controller.isNewRole && hak.id.isNotBlank()) WinUiButton("Hapus", { controller.showDeleteConfirm = true })
            WinUiButton("Simpan", { controller.saveHakAkses() }, isDefault = true, enabled = !controller.isProcessing)
        },
    ) {
        Text(if (controller.isNewRole) "Level baru" else "Level: ${controller.selectedLevel}", fontWeight = FontWeight.Bold)
        // The hint says an empty name means the change applies to the selected level.
        WinUiTextBox(controller.newLevel, { controller.newLevel = it }, "Nama level baru", "Kosongkan untuk mengubah level ini", Modifier.fillMaxWidth())
        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // One chip per default category; the chip whose key equals activeCategoryKey shows as
            // selected.
            DEFAULT_PERMISSION_CATEGORIES.forEach { k -> FilterChip(controller.activeCategoryKey == k.key, { controller.activeCategoryKey = k.key }, { Text(k.title) }) }
        }
        // first throws if activeCategoryKey matches no category, so the controller must keep it to
        // one of these keys.
        val kategori = DEFAULT_PERMISSION_CATEGORIES.first { it.key == controller.activeCategoryKey }
        // Checked only when every item in allItems is granted. A category with no items shows as
        // checked, because all on an empty list is true.
        Centang("Semua: ${kategori.title}", kategori.allItems.all { hak.hasPermission(it.key) }) { controller.toggleAllInCategory(kategori, it) }
        // Draws one checkbox per permission, reading the grant from the snapshot and writing
        // through togglePermission.
        @Composable
        fun butir(items: List<PermissionItem>) = items.forEach { item ->
            Centang(item.label, hak.hasPermission(item.key)) { controller.togglePermission(item.key, it) }
        }
        butir(kategori.items)
        // The items at the top of the category come first, then each subgroup under its own
        // heading.
        kategori.subGroups.forEach { sub ->
            Text(sub.title, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
            butir(sub.items)
        }
    }
    // The dialog names the level, and confirming clears the flag before deleting.
    if (controller.showDeleteConfirm) CustomDialog(
        "Hapus Level?", { controller.showDeleteConfirm = false; controller.deleteHakAkses() },
        message = "Hapus level ${hak.level}?", onDismiss = { controller.showDeleteConfirm = false }, confirmText = "HAPUS",
    )
}

/**
 * Only the checkbox responds to clicks; the label beside it has no click handler.
 */
@Composable
private fun Centang(label: String, checked: Boolean, onChange: (Boolean) -> Unit) =
    Row(verticalAlignment = Alignment.CenterVertically) { Checkbox(checked, onChange); Text(label) }
