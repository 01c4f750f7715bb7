/*
 * Shows the expense accounts in a grid with a form over a BiayaController that is created once.
 * The controller reports messages through the snackbar helper it is given. The user picks a header
 * from the dropdown and types a suffix, and the controller builds the read-only code from them.
 * Enter on the suffix and the delete dialog both go through controller methods.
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
import snr.keikopos.feature.master.controller.BiayaController
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BiayaModel
import snr.keikopos.ui2.components.ErpGridColumn
import snr.keikopos.ui2.components.WinUiButton
import snr.keikopos.ui2.components.WinUiTextBox

/**
 * The expense accounts: the grid and the form. A new account takes its group's header as prefix
 * and the next 4-digit suffix.
 */
@Composable
fun BiayaWorkspaceView(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val switcher = LocalRepositorySwitcher.current
    val session = LocalSessionManager.current
    val snackbarHostState = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    // The toast callback is passed in at construction, so the controller can show messages without
    // taking a callback on each call.
    val controller = remember { BiayaController(switcher, session, scope, onShowToast = pesanSnackbar(scope, snackbarHostState, toastLevel)) }
    // Runs muatData once, since the controller is remembered and keyed here.
    LaunchedEffect(controller) { controller.muatData() }
    // Remembered because every cell reads through the controller. The KELOMPOK cell resolves the
    // group name with namaKelompokUntukBiaya per row.
    val columns = remember {
        listOf(
            ErpGridColumn("kode", "KODE", 1f, value = { b: BiayaModel -> b.kode }),
            ErpGridColumn("nama", "NAMA", 2f, value = { b: BiayaModel -> b.nama.orEmpty() }),
            ErpGridColumn("kelompok", "KELOMPOK", 1.5f, value = { b: BiayaModel -> controller.namaKelompokUntukBiaya(b) }),
        )
    }
    // Rows are keyed by id, and idBiayaForm marks the row being edited. A grid pick goes to
    // terapkanBiayaKeForm, and the save button reads Update or Simpan by isEdit.
    MasterWorkspace(
        "Biaya", onBack, controller.searchText, { controller.searchText = it; controller.refreshFilteredList() },
        controller::resetForm, controller.filteredBiaya, { it.id }, columns, controller.idBiayaForm, controller::terapkanBiayaKeForm,
        snackbarHostState, toastLevel.value,
        footer = {
            if (controller.isEdit) WinUiButton("Hapus", { controller.showDeleteConfirm = true })
            WinUiButton(if (controller.isEdit) "Update" else "Simpan", { controller.simpanBiaya() }, isDefault = true)
        },
    ) {
        // Labels have the form "id - nama", e.g. id 61 with nama Gaji shows "61 - Gaji". A pick is
        // mapped back by comparing that label, so the first header with an equal label wins. An
        // unmatched label does nothing.
        CustomExposedDropdown(controller.selectedHeader?.let { "${it.id} - ${it.nama}" }.orEmpty(), "Kelompok Biaya",
            options = controller.biayaHeaders.map { "${it.id} - ${it.nama}" },
            onOptionSelected = { pilihan -> controller.biayaHeaders.firstOrNull { "${it.id} - ${it.nama}" == pilihan }?.let(controller::pilihHeader) },
            modifier = Modifier.fillMaxWidth())
        // The suffix goes through ubahSuffix, and Enter hands it to enterKodeBiaya.
        WinUiTextBox(controller.kodeSuffix, controller::ubahSuffix, "Suffix (4 angka)", modifier = Modifier.fillMaxWidth(), onEnter = controller::enterKodeBiaya)
        // Disabled with a no-op handler, so the code changes only through the controller.
        WinUiTextBox(controller.biayaItem.kode, {}, "Kode Biaya", modifier = Modifier.fillMaxWidth(), enabled = false)
        WinUiTextBox(controller.biayaItem.nama.orEmpty(), { controller.biayaItem = controller.biayaItem.copy(nama = it) }, "Nama Biaya", modifier = Modifier.fillMaxWidth())
    }
    // Confirming clears the flag first and then calls hapusBiaya. Cancelling only clears the flag.
    if (controller.showDeleteConfirm) CustomDialog(
        "Hapus Biaya?", { controller.showDeleteConfirm = false; controller.hapusBiaya() },
        message = "Hapus biaya ${controller.biayaItem.kode}?", onDismiss = { controller.showDeleteConfirm = false }, confirmText = "HAPUS",
    )
}
