/*
 * Hosts the purchase-order workspace over one StokPerSupplierController. The controller loads once
 * on entry, and its state and methods are passed to PurchaseOrderWorkspaceView. Four local flags
 * choose which dialog is open: the supplier picker, the period editor, the PO preview or the stock
 * opname for one "kode|lokasi" row. Each dialog writes back through a controller call and then
 * clears its own flag.
 */
package snr.keikopos.feature.laporan.stock.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import snr.keikopos.global.formatNumber

/** The purchase-order workspace over its controller, with its supplier, period, preview and opname dialogs. */
@Composable
fun PurchaseOrderScreen(onBack: () -> Unit) {
    // Coroutines launched on this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Remembered without keys, so one controller and its state last as long as the screen.
    val c = remember { StokPerSupplierController(scope) }
    // Keyed on the controller, so the load runs once per controller rather than on every
    // recomposition, and "Muat ulang" calls muat again.
    LaunchedEffect(c) { c.muat() }
    var pilihSupplier by remember { mutableStateOf(false) }
    var pilihPeriode by remember { mutableStateOf(false) }
    var pratinjau by remember { mutableStateOf(false) }
    // Holds the row key "kode|lokasi" of the row being counted, or null while the dialog is
    // closed.
    var opname by remember { mutableStateOf<String?>(null) }
    val s = c.state

    Column {
        s.pesan?.let { Text(it) }
        // The label joins the stored date strings as they are, for example "2024-01-01 s/d
        // 2024-01-31".
        PurchaseOrderWorkspaceView(
            state = s,
            labelPeriode = "${s.dari} s/d ${s.sampai}",
            onCariSupplierChange = c::setCariSupplier,
            onOpenSupplierPicker = { pilihSupplier = true },
            onCariNamaChange = c::setCariNama,
            onOnlyOrderChange = c::setOnlyOrder,
            onOpenRange = { pilihPeriode = true },
            onRefresh = { c.muat() },
            onSort = c::urutkan,
            onOpname = { opname = it },
            onAddToPo = c::tambahKePo,
            onEditOrder = c::editOrder,
            onCariPoChange = c::setCariPo,
            onChangePoQty = c::ubahQtyPo,
            onRemovePoItem = c::hapusPo,
            onClearPo = c::kosongkanPo,
            onAddAllToPo = c::tambahSemua,
            onPrint = { pratinjau = true },
            onPrintThermal = { c.cetak() },
            onExportExcel = { c.exportExcel() },
            onBack = onBack,
        )
    }

    // "Semua supplier" is prepended as a literal, so pilihSupplier receives that text for the
    // all-suppliers choice.
    if (pilihSupplier) AlertDialog(
        onDismissRequest = { pilihSupplier = false },
        title = { Text("Pilih Supplier") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                (listOf("Semua supplier") + c.daftarSupplier).forEach { nama ->
                    TextButton({ c.pilihSupplier(nama); pilihSupplier = false }) { Text(nama) }
                }
            }
        },
        confirmButton = { TextButton({ pilihSupplier = false }) { Text("Batal") } },
    )

    if (pilihPeriode) {
        // The drafts live only while the dialog is shown, so cancelling drops them and reopening
        // starts again from s.dari and s.sampai.
        var dari by remember { mutableStateOf(s.dari) }
        var sampai by remember { mutableStateOf(s.sampai) }
        AlertDialog(
            onDismissRequest = { pilihPeriode = false },
            title = { Text("Periode penjualan") },
            text = {
                Column {
                    // The text is not checked here; both fields are trimmed and passed to
                    // setPeriode only on Terapkan.
                    OutlinedTextField(dari, { dari = it }, label = { Text("Dari (yyyy-MM-dd)") }, singleLine = true)
                    OutlinedTextField(sampai, { sampai = it }, label = { Text("Sampai (yyyy-MM-dd)") }, singleLine = true)
                }
            },
            confirmButton = { TextButton({ c.setPeriode(dari.trim(), sampai.trim()); pilihPeriode = false }) { Text("Terapkan") } },
            dismissButton = { TextButton({ pilihPeriode = false }) { Text("Batal") } },
        )
    }

    if (pratinjau) AlertDialog(
        onDismissRequest = { pratinjau = false },
        title = { Text("Pratinjau PO") },
        text = { Text(c.teksPo(), fontFamily = FontFamily.Monospace, modifier = Modifier.verticalScroll(rememberScrollState())) },
        confirmButton = { TextButton({ pratinjau = false }) { Text("OK") } },
    )

    // "B01|GUDANG" gives kode "B01" and lokasi "GUDANG"; a key without "|" gives an empty lokasi.
    opname?.let { kunci ->
        val (kode, lokasi) = kunci.split("|").let { it[0] to it.getOrElse(1) { "" } }
        // When no row matches, the title falls back to the code and the stock field starts at
        // zero.
        val baris = s.semua.firstOrNull { it.kode == kode && it.lokasi == lokasi }
        // Keyed on kunci so opening another row resets the field, and commas from formatNumber are
        // removed so the text can be parsed back.
        var fisik by remember(kunci) { mutableStateOf(formatNumber(baris?.stok ?: 0.0).replace(",", "")) }
        // Simpan closes the dialog even when parseOrderDraft returns null, in which case nothing
        // is saved.
        AlertDialog(
            onDismissRequest = { opname = null },
            title = { Text("Stock Opname ${baris?.nama ?: kode} di $lokasi") },
            text = { OutlinedTextField(fisik, { fisik = it }, label = { Text("Stok fisik") }, singleLine = true) },
            confirmButton = {
                TextButton({ parseOrderDraft(fisik)?.let { c.opname(kode, lokasi, it) }; opname = null }) { Text("Simpan") }
            },
            dismissButton = { TextButton({ opname = null }) { Text("Batal") } },
        )
    }
}
