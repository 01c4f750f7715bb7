/*
 * Shows item kinds in a grid with an item-count column and a small code and name form over a
 * JenisController created once. Messages go through the snackbar helper wrapped as a suspend
 * callback for save and delete. Enter on the code runs a separate routine that receives the
 * controller, and the grid can include deleted kinds through the toggle.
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
import snr.keikopos.feature.master.controller.JenisController
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.JenisModel
import snr.keikopos.ui2.components.ErpGridColumn
import snr.keikopos.ui2.components.WinUiButton
import snr.keikopos.ui2.components.WinUiTextBox
import snr.sollero.feature.master.ui2.runEnterKodeJenis

/** The item kinds: the grid with each kind's item count, and the form; Enter on a code opens that kind. */
@Composable
fun JenisWorkspaceView(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val switcher = LocalRepositorySwitcher.current
    val session = LocalSessionManager.current
    // Remembered without keys, so the switcher and session are the ones read on first composition.
    val controller = remember { JenisController(switcher, session, scope) }
    val snackbarHostState = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    val pesan = pesanSnackbar(scope, snackbarHostState, toastLevel)
    // Adapts the snackbar helper to the suspend (String, ToastLevel) type that simpanJenis and
    // hapusJenis take.
    val onPesan: suspend (String, ToastLevel) -> Unit = { m, l -> pesan(m, l) }
    // Loads the kind list once on entry.
    LaunchedEffect(controller) { controller.muatDaftarJenis() }
    val columns = remember {
        listOf(
            ErpGridColumn("kode", "KODE", 1f, value = { j: JenisModel -> j.kode }),
            ErpGridColumn("nama", "NAMA", 2f, value = { j: JenisModel -> j.nama.orEmpty() }),
            ErpGridColumn("count", "BARANG", 0.8f, isNumeric = true, value = { j: JenisModel -> controller.jumlahBarang(j.kode).toString() }),
        )
    }
    // Rows are keyed by id, and idJenisForm marks the row in the form. The deleted-rows toggle
    // goes to the controller, and the save button reads Update or Simpan by isEdit.
    MasterWorkspace(
        "Jenis Barang", onBack, controller.searchJenisText, { controller.searchJenisText = it; controller.refreshFilteredList() },
        controller::resetForm, controller.filteredJenis, { it.id }, columns, controller.idJenisForm, controller::pilihJenis,
        snackbarHostState, toastLevel.value,
        tampilTerhapus = controller.tampilTerhapus, onTampilTerhapus = controller::toggleTampilTerhapus,
        footer = {
            if (controller.isEdit) WinUiButton("Hapus", { controller.showDeleteConfirm = true })
            WinUiButton(if (controller.isEdit) "Update" else "Simpan", { controller.simpanJenis(onPesan) }, isDefault = true)
        },
    ) {
        // Every keystroke is uppercased before storing, e.g. "hdk" becomes "HDK". Enter launches
        // runEnterKodeJenis with the controller in the screen's scope.
        WinUiTextBox(controller.jenisItem.kode, { controller.jenisItem = controller.jenisItem.copy(kode = it.uppercase()) }, "Kode", "3 huruf, mis. HDK",
            Modifier.fillMaxWidth(), onEnter = { scope.launch { runEnterKodeJenis(controller) } })
        WinUiTextBox(controller.jenisItem.nama.orEmpty(), { controller.jenisItem = controller.jenisItem.copy(nama = it) }, "Nama", modifier = Modifier.fillMaxWidth())
    }
    // Confirming clears the flag and then deletes with the message callback. Cancelling only
    // clears the flag.
    if (controller.showDeleteConfirm) CustomDialog(
        "Hapus Jenis?", { controller.showDeleteConfirm = false; controller.hapusJenis(onPesan) },
        message = "Hapus jenis ${controller.jenisItem.kode}?", onDismiss = { controller.showDeleteConfirm = false }, confirmText = "HAPUS",
    )
}
