/*
 * Shows the card terminal accounts in a grid with a form over an EDCController that is created
 * once and given the snackbar helper. The user types a four-digit suffix and the controller fills
 * the read-only account number from it. Save is blocked while the controller is processing, and
 * deletion goes through a confirm dialog.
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
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.master.controller.EDCController
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.EDCModel
import snr.keikopos.ui2.components.ErpGridColumn
import snr.keikopos.ui2.components.WinUiButton
import snr.keikopos.ui2.components.WinUiTextBox

/** The card terminals (EDC): their accounts under header 111102, and the form. */
@Composable
fun EDCWorkspaceView(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val switcher = LocalRepositorySwitcher.current
    val session = LocalSessionManager.current
    val snackbarHostState = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    // The fourth argument is the message callback, so the controller posts its own results.
    val controller = remember { EDCController(switcher, session, scope, pesanSnackbar(scope, snackbarHostState, toastLevel)) }
    // Runs once, because the remembered controller is the only key.
    LaunchedEffect(controller) { controller.muatData() }
    // Remembered; both cells read only from the row, with a missing bank shown as empty.
    val columns = remember {
        listOf(
            ErpGridColumn("noAccount", "NO. AKUN", 1f, value = { e: EDCModel -> e.noAccount }),
            ErpGridColumn("bank", "BANK", 2f, value = { e: EDCModel -> e.bank.orEmpty() }),
        )
    }
    // Rows are keyed by id, with idEdcForm marking the row in the form. Save is disabled while
    // isProcessing is true, so a second click cannot start another save.
    MasterWorkspace(
        "EDC", onBack, controller.searchText, { controller.searchText = it; controller.refreshFilteredList() },
        controller::resetForm, controller.filteredEDC, { it.id }, columns, controller.idEdcForm, controller::terapkanEdcKeForm,
        snackbarHostState, toastLevel.value,
        footer = {
            if (controller.isEdit) WinUiButton("Hapus", { controller.showDeleteConfirm = true })
            WinUiButton(if (controller.isEdit) "Update" else "Simpan", { controller.simpanEDC() }, isDefault = true, enabled = !controller.isProcessing)
        },
    ) {
        // Typing goes through ubahSuffix and Enter goes to enterKodeEdc.
        WinUiTextBox(controller.edcSuffix, controller::ubahSuffix, "Suffix akun (111102 + 4 angka)", modifier = Modifier.fillMaxWidth(), onEnter = controller::enterKodeEdc)
        // Disabled with a no-op handler; the account number is set only by the controller.
        WinUiTextBox(controller.edcItem.noAccount, {}, "No. Akun", modifier = Modifier.fillMaxWidth(), enabled = false)
        WinUiTextBox(controller.edcItem.bank.orEmpty(), { controller.edcItem = controller.edcItem.copy(bank = it) }, "Nama Bank", modifier = Modifier.fillMaxWidth())
    }
    // The dialog names the terminal by bank. Confirming clears the flag and then deletes.
    if (controller.showDeleteConfirm) CustomDialog(
        "Hapus EDC?", { controller.showDeleteConfirm = false; controller.hapusEDC() },
        message = "Hapus EDC ${controller.edcItem.bank.orEmpty()}?", onDismiss = { controller.showDeleteConfirm = false }, confirmText = "HAPUS",
    )
}
