/*
 * Lets the operator pick an .xlsx, read it into an ImportSummary with bacaImportExcel, check the
 * counts and three auto-add options, and then run ImportExecutor.executeImport. Choosing and
 * reading the file, and the import itself, run on Dispatchers.IO, while the composable keeps the
 * parsed summary between the two steps. The summary is cleared only after a successful import,
 * which removes the Import button until another file is read. Every result and failure is reported
 * through showToast in the snackbar at the bottom.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.sollero.import_data.BagianImport

/** Tools → Import Excel: items (with stock, batches, variants and customer-type prices) and their suppliers from an .xlsx. */
@Composable
fun ImportExcelScreen(onBack: () -> Unit) {
    // Coroutines launched here are cancelled when the screen leaves the composition.
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // Shared by lapor and the SnackbarHost, so the level passed with a message decides how that
    // snackbar is styled.
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    // Null means no file has been read; the counts, options and Import button appear only when it
    // is set.
    val summary = remember { mutableStateOf<ImportSummary?>(null) }
    val opsi = remember { mutableStateOf(ImportOptions()) }
    val sedangImport = remember { mutableStateOf(false) }
    // Every report on this screen goes through this lambda, so they all use the same snackbar and
    // level state.
    val lapor = { pesan: String, level: ToastLevel -> showToast(scope, toastLevel, snackbarHostState, pesan, level) }
    Box(Modifier.fillMaxSize()) {
        Column {
            CommonTopAppBar("Import Excel", BagianImport.MASTER.label, onBack)
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Button({
                    scope.launch {
                        // A null path ends the coroutine and keeps any summary already shown.
                        val path = withContext(Dispatchers.IO) { importFileChooser() } ?: return@launch
                        // A read failure reports the error and sets the summary to null, which
                        // drops any earlier preview.
                        summary.value = try { withContext(Dispatchers.IO) { bacaImportExcel(path) } } catch (e: Exception) { lapor("Gagal membaca file: ${e.message}", ToastLevel.Danger); null }
                    }
                }) { Text("Pilih File") }
                // groups counts an item together with its variants as one, so 3 rows sharing a
                // Nama Induk plus 2 plain rows give "3 barang". The other counts include only
                // entries marked new.
                summary.value?.let { s ->
                    Text("${s.groups.size} barang · ${s.supplierItems.count { it.isNew }} supplier baru · " +
                        "${s.jenisItems.count { it.isNew }} jenis baru · ${s.customerTypeItems.count { it.isNew }} tipe customer baru")
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // copy() makes a new ImportOptions, so the state sees a changed value and
                        // recomposes the checkboxes.
                        Checkbox(opsi.value.autoTambahSupplier, { opsi.value = opsi.value.copy(autoTambahSupplier = it) }); Text("Tambah supplier baru")
                        Checkbox(opsi.value.autoTambahJenis, { opsi.value = opsi.value.copy(autoTambahJenis = it) }); Text("Tambah jenis baru")
                        Checkbox(opsi.value.autoTambahCustomerType, { opsi.value = opsi.value.copy(autoTambahCustomerType = it) }); Text("Tambah tipe customer baru")
                    }
                    Button({
                        // Set before the launch, so the button is disabled in the same click,
                        // before the coroutine starts.
                        sedangImport.value = true
                        scope.launch {
                            try {
                                // opsi.value is read when the import runs, but s is the summary
                                // captured when this button was composed.
                                withContext(Dispatchers.IO) { ImportExecutor.executeImport(s, opsi.value) }
                                summary.value = null
                                lapor("Import selesai", ToastLevel.Success)
                            } catch (e: Exception) {
                                lapor("Gagal import: ${e.message}", ToastLevel.Danger)
                            } finally {
                                // finally re-enables the button after both success and failure.
                                sedangImport.value = false
                            }
                        }
                    }, enabled = !sedangImport.value) { Text("Import") }
                }
            }
        }
        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter)) { CustomToastSnackbar(it, toastLevel.value) }
    }
}
