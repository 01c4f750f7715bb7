/*
 * Shows the purchase screen's tool dialogs: a unit-price calculator, a PPN-inclusive price
 * calculator, a cart line's batch editor, a cart line's serial-unit editor, the unit import and
 * the variant sheet. Each dialog is opened by a flag or index on PembelianViewModel and closed by
 * resetting it. Each check is independent, so more than one can be open at once. The calculators
 * pass their result to vm.pakaiHpp. The batch and unit dialogs read the line at batchIndex or
 * unitIndex and write back through simpanBatch, simpanUnit and hapusUnit.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.master.BarangVarianSheet
import snr.keikopos.feature.master.ItemContent
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpTextField

/**
 * Parses numbers written with dots as thousands separators and a comma as the decimal mark, so
 * "1.250,5" gives 1250.5. Empty or unparsable text gives 0.0, and "12.5" gives 125.
 */
private fun angka(s: String) = s.replace(".", "").replace(",", ".").toDoubleOrNull() ?: 0.0

/** The dialogs of the purchase screen's tools: the two calculators, the line's batch and its item's variants. */
@Composable
fun PembelianDialog(vm: PembelianViewModel) {
    if (vm.showCalcHarga) Daftar("Kalkulator Harga Satuan", { vm.showCalcHarga = false }) {
        var total by remember { mutableStateOf("") }
        var qty by remember { mutableStateOf("1") }
        var satuanNota by remember { mutableStateOf("") }
        var isi by remember { mutableStateOf("1") }
        // Runs once per appearance of the dialog and replaces isi with the input item's isi1, or
        // with 1 when the code is unknown.
        LaunchedEffect(Unit) { isi = vm.isiBarangInput().toString() }
        ErpTextField(total, { total = it }, "Total Harga Nota")
        ErpTextField(qty, { qty = it }, "Qty Nota")
        ErpTextField(satuanNota, { satuanNota = it }, "Satuan Nota")
        ErpTextField(isi, { isi = it }, "Isi 1 ${satuanNota.ifBlank { "satuan nota" }} = … ${vm.inputSatuan.ifBlank { "satuan barang" }}")
        // Recomputed on every recomposition. For example, total "120.000", qty "2" and isi "12"
        // give 120000 / (2 × 12) = 5000. A qty or isi of 0 gives 0.
        val hasil = vm.hargaPerSatuan(angka(total), angka(qty), angka(isi))
        Baris("Harga per ${vm.inputSatuan.ifBlank { "satuan barang" }}: ${formatThousandSeparator(hasil)}") { ErpButton("Pakai Harga", { vm.pakaiHpp(hasil) }) }
    }
    if (vm.showCalcPpn) Daftar("Kalkulator PPN", { vm.showCalcPpn = false }) {
        var harga by remember { mutableStateOf("") }
        ErpTextField(harga, { harga = it }, "Harga termasuk PPN")
        val netto = vm.hargaNettoPpn(angka(harga))
        // With ppnRate 11, "111.000" gives 111000 × 100 / 111 = 100000. toInt shows the rate as
        // "11%".
        Baris("Harga Netto (PPN ${vm.ppnRate.toInt()}%): ${formatThousandSeparator(netto)}") { ErpButton("Pakai Harga", { vm.pakaiHpp(netto) }) }
    }
    // getOrNull keeps the dialog hidden when batchIndex is -1 (closed) or past the end of the
    // cart, for example after its line was removed.
    vm.cartItems.getOrNull(vm.batchIndex)?.let { b ->
        Daftar("Batch ${b.kodeBarang} ${b.namaBarang.orEmpty()}", { vm.batchIndex = -1 }) {
            // The fields are seeded from the line only on first composition. Later changes to the
            // line show only after the dialog is reopened.
            var noBatch by remember { mutableStateOf(b.noBatch.orEmpty()) }
            var tgl by remember { mutableStateOf(b.tglExpired.orEmpty()) }
            ErpTextField(noBatch, { noBatch = it }, "No. Batch")
            ErpTextField(tgl, { tgl = it }, "Tgl Expired (yyyy-MM-dd)")
            // simpanBatch writes to the line at vm.batchIndex, turns blank fields into null and
            // closes the dialog.
            ErpButton("Simpan Batch", { vm.simpanBatch(noBatch, tgl) })
        }
    }
    vm.cartItems.getOrNull(vm.unitIndex)?.let { b ->
        Daftar("Kelola Unit per Item: ${b.kodeBarang} ${b.namaBarang.orEmpty()}", { vm.unitIndex = -1 }) {
            // These are plain MutableState holders rather than delegates, because they are handed
            // to ItemContent as objects.
            val editId = remember { mutableStateOf<String?>(null) }
            val barcode = remember { mutableStateOf("") }
            val nama = remember { mutableStateOf("") }
            val stok = remember { mutableStateOf("1") }
            val harga = remember { mutableStateOf("") }
            val kodeProduksi = remember { mutableStateOf("") }
            val lokasi = remember { mutableStateOf("") }
            val showForm = remember { mutableStateOf(false) }
            val hapusId = remember { mutableStateOf<String?>(null) }
            // Units are kept per line id, so each line's dialog lists only that line's units.
            val units = vm.unitDariBaris(vm.unitIndex)
            LazyColumn(Modifier.heightIn(max = 320.dp)) {
                // ItemContent is called with the form state, and the result is invoked with this
                // item scope and the row index.
                items(units.size) { ItemContent(units, editId, barcode, nama, stok, harga, kodeProduksi, lokasi, showForm, hapusId)(this, it) }
            }
            // The confirmation row stays while hapusId is set. The barcode shows empty if the id
            // is no longer among the units.
            hapusId.value?.let { id ->
                Baris("Hapus unit ${units.find { it.id == id }?.barcode.orEmpty()}?") {
                    // hapusUnit removes that id from every line's unit list, then the confirmation
                    // closes.
                    ErpButton("Ya, Hapus", { vm.hapusUnit(id); hapusId.value = null }, compact = true)
                    ErpButton("Batal", { hapusId.value = null }, compact = true)
                }
            }
            if (showForm.value) {
                ErpTextField(barcode.value, { barcode.value = it }, "Barcode Unit")
                ErpTextField(nama.value, { nama.value = it }, "Nama Unit")
                ErpTextField(stok.value, { stok.value = it }, "Stok Unit")
                ErpTextField(harga.value, { harga.value = it }, "Harga Unit")
                ErpTextField(kodeProduksi.value, { kodeProduksi.value = it }, "Kode Produksi")
                ErpTextField(lokasi.value, { lokasi.value = it }, "Lokasi Unit")
                ErpButton("Simpan Unit", {
                    // stok only turns a comma into a point and falls back to 1.0; harga goes
                    // through angka. A null editId adds a unit, and any other value replaces the
                    // unit with that id.
                    vm.simpanUnit(editId.value, barcode.value, nama.value, stok.value.replace(",", ".").toDoubleOrNull() ?: 1.0, angka(harga.value), kodeProduksi.value, lokasi.value)
                    editId.value = null; showForm.value = false
                })
            } else ErpButton("Tambah Unit", {
                // Clears the fields for a new unit, with stok defaulting to "1", before showing
                // the form.
                editId.value = null; listOf(barcode, nama, harga, kodeProduksi, lokasi).forEach { it.value = "" }; stok.value = "1"; showForm.value = true
            })
        }
    }
    if (vm.showImportUnit) Daftar("Import Unit", { vm.showImportUnit = false }) {
        val clipboard = LocalClipboardManager.current
        // An empty clipboard gives empty text. imporUnitDariClipboard splits the rows on tabs.
        ErpButton("TEMPEL DARI EXCEL", { vm.imporUnitDariClipboard(clipboard.getText()?.text.orEmpty()) })
        ErpButton("PILIH FILE EXCEL (.xlsx)", vm::imporUnitDariBerkas)
    }
    // The snackbar host state is remembered only while the sheet is shown, so each opening starts
    // a new one.
    vm.varianKode?.let { BarangVarianSheet(true, { vm.varianKode = null }, it, remember { SnackbarHostState() }) }
}
