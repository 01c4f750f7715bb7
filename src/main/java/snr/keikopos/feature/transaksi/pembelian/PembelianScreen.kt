/*
 * Lays out the purchase screen: an optional message, a strip of invoice lines whose item code was
 * not found, and the workspace view below them. Dialogs are overlaid on top, each shown while its
 * flag on the view model is set. Daftar is a 720dp dialog with a scrolling body and a title row
 * that has a close button. Baris is a row with text on the left and actions on the right. The
 * purchase dialogs are built from both.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import snr.keikopos.feature.shared.CariBarang
import snr.keikopos.feature.shared.CariSupplier
import snr.keikopos.feature.transaksi.pembelian.ui2.PembelianWorkspaceView
import snr.keikopos.global.formatThousandSeparator
import snr.sollero.feature.tools.scanner.ScannerDialog
import kotlinx.coroutines.launch
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpTextField

/** The purchase screen: the purchase workspace with its pickers, history and messages. */
@Composable
fun PembelianScreen(onBack: () -> Unit) {
    // Coroutines the view model launches in this scope are cancelled when the screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // remember has no keys, so one view model lasts as long as the screen stays composed.
    val vm = remember { PembelianViewModel(scope) }
    Column {
        vm.pesan?.let { Text(it, Modifier.padding(horizontal = 14.dp, vertical = 4.dp)) }
        if (vm.tidakDikenal.isNotEmpty()) Column(Modifier.padding(horizontal = 14.dp)) {
            Text("${vm.tidakDikenal.size} baris faktur belum ditemukan")
            // Removal is by position, so when two entries have the same text only the clicked one
            // is dropped.
            vm.tidakDikenal.forEachIndexed { i, t -> Baris(t) { ErpButton("✕", { vm.tidakDikenal = vm.tidakDikenal.filterIndexed { j, _ -> j != i } }, compact = true) } }
        }
        // weight(1f) gives the workspace all the height left below the message and the strip.
        PembelianWorkspaceView(vm, Modifier.weight(1f), onBack)
    }
    if (vm.showFindSupplier) Dialog(onDismissRequest = { vm.showFindSupplier = false }) {
        Surface(Modifier.heightIn(max = 600.dp)) { CariSupplier(onClose = { vm.showFindSupplier = false }, onItemClick = vm::pilihSupplier) }
    }
    if (vm.showFindBarang) Dialog(onDismissRequest = { vm.showFindBarang = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.width(900.dp).heightIn(max = 640.dp)) {
            // The search opens pre-filled with the typed code, for example after onSubmitKodeBrg
            // found no item for it.
            CariBarang(onClose = { vm.showFindBarang = false }, initialSearch = vm.inputKodeBrg, showHPP = true, onItemClick = vm::pilihBarang)
        }
    }
    if (vm.showFindExpedisi) Daftar("Cari Expedisi", { vm.showFindExpedisi = false }) {
        // onExpedisiSelected looks the choice up by id in listExpedisi and closes this list.
        vm.listExpedisi.forEach { e -> Baris(e.nama) { ErpButton("Pilih", { vm.onExpedisiSelected(e.id) }, compact = true) } }
    }
    if (vm.showTambahExpedisi) Daftar("Tambah Expedisi", { vm.showTambahExpedisi = false }) {
        var nama by remember { mutableStateOf("") }
        ErpTextField(nama, { nama = it }, "Nama Expedisi")
        // tambahExpedisi suspends on database work, so it is launched in the screen's scope. The
        // dialog closes only when the view model clears showTambahExpedisi after a successful
        // save.
        ErpButton("Simpan Expedisi", { scope.launch { vm.tambahExpedisi(nama) } })
    }
    // Drawn after the screen's own dialogs, so its dialogs are composed later.
    PembelianDialog(vm)
    if (vm.showScanner) ScannerDialog({ vm.showScanner = false }, vm::kodeDariScanner)
    // Closing calls onToggleRiwayat, which flips the flag back. Each opening reloads riwayat.
    if (vm.isHistoryOpen) Daftar("Riwayat Pembelian", vm::onToggleRiwayat) {
        // Rows are read-only, and a null total or remaining amount shows as 0.
        vm.riwayat.forEach { Baris("${it.noTrx}  ${it.tanggal}  ${it.namaSupplier}  ${formatThousandSeparator(it.total ?: 0.0)}  sisa ${formatThousandSeparator(it.sisaFaktur ?: 0.0)}") {} }
    }
}

@Composable
internal fun Daftar(judul: String, onTutup: () -> Unit, isi: @Composable () -> Unit) {
    // Turning off the platform default width lets the fixed 720dp width take effect.
    Dialog(onDismissRequest = onTutup, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.width(720.dp)) {
            // The body is capped at 600dp and scrolls, so long lists such as the history stay
            // inside the dialog.
            Column(Modifier.padding(16.dp).heightIn(max = 600.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The Tutup button calls the same onTutup as dismissing the dialog.
                Baris(judul) { ErpButton("Tutup", onTutup, compact = true) }
                isi()
            }
        }
    }
}

@Composable
internal fun Baris(teks: String, aksi: @Composable () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The text takes all the width left, which pushes the actions to the right end of the row.
        Text(teks, Modifier.weight(1f))
        aksi()
    }
}
