/*
 * Binds a UserController to MasterWorkspace. The controller is built once with the remembered
 * scope and a pesanSnackbar callback, and a LaunchedEffect loads its data. Typing in the search
 * updates controller.searchQuery and then asks it to refilter. Picking a row hands pilihUser a
 * copy of the user with its password blanked. The footer either opens the delete dialog or
 * launches simpanUserAndHideForm. Both the save and delete helpers receive the showMobileForm
 * flag, so they can close the mobile form.
 */
package snr.keikopos.feature.master.ui2

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.master.controller.UserController
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.UsersModel
import snr.keikopos.ui2.components.ErpGridColumn
import snr.keikopos.ui2.components.WinUiButton
import snr.keikopos.ui2.components.WinUiTextBox
import snr.keikopos.ui2.theme.rememberErpColors
import androidx.compose.ui.graphics.Color
import snr.keikopos.ui2.theme.ErpColorPalette

/**
 * The users: the grid (a deleted user in red) and the form with the access level; a blank
 * password keeps the stored one.
 */
@Composable
fun UserWorkspaceView(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val switcher = LocalRepositorySwitcher.current
    val session = LocalSessionManager.current
    val snackbarHostState = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    // remember has no keys, so the controller is built once and keeps the switcher, session and
    // scope it was built with, even if the locals change later.
    val controller = remember { UserController(switcher, session, scope, pesanSnackbar(scope, snackbarHostState, toastLevel)) }
    val showMobileForm = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    // A new UserStatusColor wrapper is built on every recomposition around the current palette.
    val warnaStatus = UserStatusColor(rememberErpColors())
    // The effect is keyed on the remembered controller, so loadData runs once when the screen
    // enters composition.
    LaunchedEffect(controller) { controller.loadData() }
    // The columns are rebuilt on every recomposition. The status column's text and its coloured
    // content both use the same test: only isDeleted == 1 reads "Terhapus".
    val columns = listOf(
        ErpGridColumn("userId", "USER ID", 1f, value = { u: UsersModel -> u.userId }),
        ErpGridColumn("userName", "NAMA", 1.5f, value = { u: UsersModel -> u.userName }),
        ErpGridColumn("level", "LEVEL", 1f, value = { u: UsersModel -> u.level.orEmpty() }),
        ErpGridColumn("status", "STATUS", 0.8f, value = { u: UsersModel -> if (u.isDeleted == 1) "Terhapus" else "Aktif" },
            content = { u: UsersModel -> androidx.compose.material3.Text(if (u.isDeleted == 1) "Terhapus" else "Aktif", color = warnaStatus(u)) }),
    )
    // Rows are keyed by id, not by the userId column, and the selection is matched against
    // controller.idUserForm. Opening New resets the form before showing it.
    MasterWorkspace(
        "Users", onBack, controller.searchQuery, { controller.searchQuery = it; controller.refreshFilteredList() },
        { controller.resetForm(); showMobileForm.value = true }, controller.filteredUsers, { it.id }, columns, controller.idUserForm,
        { controller.pilihUser(it.copy(password = "")); showMobileForm.value = true }, snackbarHostState, toastLevel.value,
        tampilTerhapus = controller.tampilTerhapus, onTampilTerhapus = controller::toggleTampilTerhapus,
        footer = {
            if (controller.isEdit) WinUiButton("Hapus", { showDeleteDialog.value = true })
            WinUiButton(if (controller.isEdit) "Update" else "Simpan", { scope.launch { simpanUserAndHideForm(controller, showMobileForm) } }, isDefault = true)
        },
    ) {
        // u is the user read at composition. Each text field writes a copy of u, while the level
        // dropdown copies controller.userItem as it stands when an option is picked.
        val u = controller.userItem
        // Pressing Enter in the User ID field launches enterUserCode on the controller.
        WinUiTextBox(u.userId, { controller.userItem = u.copy(userId = it) }, "User ID", modifier = Modifier.fillMaxWidth(), onEnter = { scope.launch { enterUserCode(controller) } })
        WinUiTextBox(u.userName, { controller.userItem = u.copy(userName = it) }, "Nama User", modifier = Modifier.fillMaxWidth())
        // The hint about leaving the field empty appears only while editing an existing user.
        WinUiTextBox(u.password, { controller.userItem = u.copy(password = it) }, "Password", if (controller.isEdit) "Kosongkan bila tidak diganti" else "", Modifier.fillMaxWidth())
        CustomExposedDropdown(u.level.orEmpty(), "Level Akses", options = controller.listHakAkses.map { it.level },
            onOptionSelected = { controller.userItem = controller.userItem.copy(level = it) }, modifier = Modifier.fillMaxWidth())
    }
    // The dialog stays while showDeleteDialog is true. Confirming launches hapusUserAndClose with
    // both flags, and the message reads the name from the current userItem.
    if (showDeleteDialog.value) CustomDialog(
        "Hapus User?", { scope.launch { hapusUserAndClose(controller, showMobileForm, showDeleteDialog) } },
        message = "Hapus user ${controller.userItem.userName}?", onDismiss = { showDeleteDialog.value = false }, confirmText = "HAPUS",
    )
}

/**
 * Holds the palette so the colour choice can be called like a function inside the grid's
 * composable cell content.
 */
private class UserStatusColor(private val colors: ErpColorPalette) {
    /**
     * Only isDeleted == 1 gives the danger colour; every other value, including other nonzero
     * values, shows success.
     */
    @Composable
    operator fun invoke(it: UsersModel): Color = if (it.isDeleted == 1) colors.semanticDanger else colors.semanticSuccess
}
