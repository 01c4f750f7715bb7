/*
 * Shows how many cash sales carry another payment method's label, lists example receipts that can
 * be filtered by number, and offers a button to repair them. normalkanNotaLama supplies the
 * preview inside a LaunchedEffect keyed on muatUlangKey, so any new key value loads it again. The
 * repair runs in perbaikiMetodeBayar, which receives the reporting lambda and the screen's state
 * holders, including the flag that disables the button and the reload key.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.db.maintenance.HasilNormalkanMetodeBayar
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel

/** Tools → Metode Bayar Lama: the cash sales labelled with another payment method, and their repair. */
@Composable
fun MetodeBayarLamaSheet(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    // Nothing in this screen sets this flag; only perbaikiMetodeBayar, which receives the holder,
    // can change it.
    val menerapkan = remember { mutableStateOf(false) }
    val hasilTerakhir = remember { mutableStateOf<HasilNormalkanMetodeBayar?>(null) }
    val kataKunci = remember { mutableStateOf("") }
    // Starts at 0, so the preview loads once on first composition; each later change of value
    // loads it again.
    val muatUlangKey = remember { mutableStateOf(0) }
    val pratinjau = remember { mutableStateOf<HasilNormalkanMetodeBayar?>(null) }
    // pratinjau stays null until the first load ends, so the count line and the list are missing
    // until then.
    LaunchedEffect(muatUlangKey.value) { pratinjau.value = normalkanNotaLama() }
    val lapor = { pesan: String, level: ToastLevel -> showToast(scope, toastLevel, snackbarHostState, pesan, level) }
    Box(Modifier.fillMaxSize()) {
        Column {
            CommonTopAppBar("Metode Bayar Nota Lama", "Nota tunai yang berlabel metode lain", onBack)
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // bankDikosongkan is presented as a subset of notaSalahMetode, the receipts that
                // also carry a bank or EDC account.
                pratinjau.value?.let { Text("${it.notaSalahMetode} nota perlu diperbaiki, ${it.bankDikosongkan} di antaranya dengan akun bank/EDC") }
                OutlinedTextField(kataKunci.value, { kataKunci.value = it }, label = { Text("Cari No. Nota") }, singleLine = true)
                // The match is a case-insensitive substring of noTrx, and an empty keyword matches
                // every receipt. Only the contoh entries are listed, while the line above shows
                // the count from notaSalahMetode.
                pratinjau.value?.contoh.orEmpty().filter { it.noTrx.contains(kataKunci.value, ignoreCase = true) }
                    .forEach { Text("${it.noTrx} · ${it.metodeBayar} · ${it.bank.orEmpty()}") }
                // The repair runs in the screen's scope, so leaving the screen cancels it.
                Button({ scope.launch { perbaikiMetodeBayar(lapor, menerapkan, hasilTerakhir, kataKunci, muatUlangKey) } },
                    enabled = !menerapkan.value) { Text("Perbaiki") }
            }
        }
        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter)) { CustomToastSnackbar(it, toastLevel.value) }
    }
}
