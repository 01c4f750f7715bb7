/*
 * Builds the item master screen as a grid plus an editing form. All state lives in one
 * BarangController, created once from the repository switcher and session taken from composition
 * locals. On first composition it loads master data, the current item's customer prices and the
 * item list. The grid shows filteredBarang, and each form field writes a one-field copy back into
 * c.barang. The delete confirmation, the plan-limit dialog and the variant sheet are composed
 * after the workspace and driven by local flags or controller flags.
 */
package snr.keikopos.feature.master.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.master.BarangVarianSheet
import snr.keikopos.feature.master.controller.BarangController
import snr.keikopos.feature.master.rememberImagePickerLauncher
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatDecimal
import snr.keikopos.global.formatNumber
import snr.keikopos.models.v_BarangModel
import snr.keikopos.ui2.components.ErpGridColumn
import snr.keikopos.ui2.components.WinUiButton
import snr.keikopos.ui2.components.WinUiTextBox

/**
 * The items: the grid with their stock, and the item form with its prices per customer type, the
 * opening stock at a location, the picture (F&B) and the batch and pharmacy data (APOTEK); the
 * variants open in their own sheet.
 */
@Composable
fun BarangWorkspaceView(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val switcher = LocalRepositorySwitcher.current
    val session = LocalSessionManager.current
    // Remembered without keys, so the controller and the switcher and session it captured live as
    // long as this composable. Later changes to those composition locals do not reach it.
    val c = remember { BarangController(switcher, session, scope) }
    val snackbarHostState = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    val pesan = pesanSnackbar(scope, snackbarHostState, toastLevel)
    // Wraps the snackbar helper's result in the suspend (String, ToastLevel) type that the
    // controller's save, delete and auto-code calls take.
    val onPesan: suspend (String, ToastLevel) -> Unit = { m, l -> pesan(m, l) }
    // Local flags for the delete dialog and the variant sheet. They are kept here rather than in
    // the controller.
    var showDelete by remember { mutableStateOf(false) }
    var showVarian by remember { mutableStateOf(false) }
    // A cancelled pick delivers null and leaves the item untouched. A chosen path only replaces
    // gambarPath on a copy of the current item.
    val pilihGambar = rememberImagePickerLauncher { path -> if (path != null) c.barang = c.barang.copy(gambarPath = path) }
    // Keyed on the remembered controller, so it runs once per entry into the screen. The three
    // loads are called in this order: master data, then customer prices, then the item list.
    LaunchedEffect(c) { c.muatDataMaster(); c.loadCustomerPricesForCurrentBarang(); c.muatDaftarBarang() }
    // Not wrapped in remember, so the columns are rebuilt on each recomposition. The STOK cell
    // asks c.totalStok with the row's code and stored stok for every row, and a missing harga
    // shows as 0.
    val columns = listOf(
        ErpGridColumn("kode", "KODE", 1f, value = { b: v_BarangModel -> b.kode }),
        ErpGridColumn("nama", "NAMA", 2f, value = { b: v_BarangModel -> b.nama.orEmpty() }),
        ErpGridColumn("jenis", "JENIS", 0.8f, value = { b: v_BarangModel -> b.jenis.orEmpty() }),
        ErpGridColumn("harga", "HARGA", 1f, isNumeric = true, value = { b: v_BarangModel -> formatNumber(b.harga ?: 0.0) }),
        ErpGridColumn("stok", "STOK", 0.8f, isNumeric = true, value = { b: v_BarangModel -> formatNumber(c.totalStok(b.kode, b.stok)) }),
    )
    // A local helper so each plain field is one full-width WinUiTextBox with value, change handler
    // and label in that order.
    @Composable
    fun isian(nilai: String, label: String, ubah: (String) -> Unit) = WinUiTextBox(nilai, ubah, label, modifier = Modifier.fillMaxWidth())

    // The search change stores the text and then refreshes the filter. New calls resetForm, and
    // rows are keyed by kode. A blank kodeAwal becomes null, meaning no highlighted row. After
    // Simpan, the save callback reloads the list in a new coroutine.
    MasterWorkspace(
        "Barang", onBack, c.searchBarangText, { c.searchBarangText = it; c.refreshFilteredList() },
        c::resetForm, c.filteredBarang, { it.kode }, columns, c.kodeAwal.ifBlank { null }, c::pilihBarang,
        snackbarHostState, toastLevel.value,
        tampilTerhapus = c.tampilTerhapus, onTampilTerhapus = c::toggleTampilTerhapus,
        footer = {
            if (c.isEdit) WinUiButton("Varian", { showVarian = true })
            if (c.isEdit) WinUiButton("Hapus", { showDelete = true })
            WinUiButton("Simpan", { c.simpanBarang(onPesan) { scope.launch { c.muatDaftarBarang() } } }, isDefault = true)
        },
    ) {
        // A snapshot of the item for this composition. Every handler below copies from it, so each
        // keystroke replaces c.barang with one field changed.
        val b = c.barang
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Enter on the code looks the item up through checkBarang inside a coroutine from the
            // screen's scope.
            WinUiTextBox(b.kode, { c.barang = b.copy(kode = it) }, "Kode", modifier = Modifier.weight(1f), onEnter = { scope.launch { c.checkBarang() } })
            // Asks the controller for an automatic code. The button shows loading while
            // isLoadingNum is true.
            CustomButton("Auto", { c.generateAutoKode(onPesan) }, isLoading = c.isLoadingNum, variant = CustomButtonVariant.Neutral)
        }
        isian(b.nama.orEmpty(), "Nama") { c.barang = b.copy(nama = it) }
        // The choices are the kode values of the loaded kinds, and the picked kode is written into
        // jenis.
        CustomExposedDropdown(b.jenis.orEmpty(), "Jenis", options = c.listJenis.map { it.kode }, onOptionSelected = { c.barang = b.copy(jenis = it) },
            modifier = Modifier.fillMaxWidth())
        isian(b.satuan.orEmpty(), "Satuan") { c.barang = b.copy(satuan = it) }
        // Text that does not parse, including an empty box, stores null. For example, typing "12a"
        // clears hpp and the box then shows empty.
        isian(b.hpp?.let(::formatDecimal).orEmpty(), "HPP") { c.barang = b.copy(hpp = it.toDoubleOrNull()) }
        isian(b.harga?.let(::formatDecimal).orEmpty(), "Harga Jual") { c.barang = b.copy(harga = it.toDoubleOrNull()) }
        // Margin and markup come from the controller's marginInfo and are only displayed here.
        Text("Margin ${formatNumber(c.marginInfo.persenMargin)}% · Markup ${formatNumber(c.marginInfo.persenMarkup)}%", style = MaterialTheme.typography.bodySmall)
        // One price box per customer type, keyed by the type's nama in additionalPrices. A
        // parsable value such as "5000" adds or replaces that name with 5000.0, while blank or
        // unparsable text removes the entry entirely.
        c.customerTypes.forEach { t ->
            isian(c.additionalPrices[t.nama]?.let(::formatDecimal).orEmpty(), "Harga ${t.nama}") { v ->
                c.additionalPrices = v.toDoubleOrNull()?.let { c.additionalPrices + (t.nama to it) } ?: (c.additionalPrices - t.nama)
            }
        }
        // The location and opening stock are only editable while stokAwalTerkunci is false.
        // Otherwise the row is not composed at all.
        if (!c.stokAwalTerkunci) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CustomExposedDropdown(c.lokasi, "Lokasi Stock Awal", options = c.listLokasi.map { it.kode }, onOptionSelected = { c.lokasi = it }, modifier = Modifier.weight(1f))
            // Zero shows as an empty box until the user has edited it. Blank input stores 0.0, and
            // text that does not parse (e.g. "abc") is dropped, leaving stokAwal as it was.
            WinUiTextBox(if (c.stokAwalDiubah || c.stokAwal != 0.0) formatDecimal(c.stokAwal) else "", { (if (it.isBlank()) 0.0 else it.toDoubleOrNull())?.let(c::ubahStokAwal) }, "Stok Awal",
                modifier = Modifier.weight(1f))
        }
        // Shown only when the session's business type is exactly "F&B".
        if (c.currentTipeUsaha == "F&B") Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CustomButton("Pilih Gambar", pilihGambar, variant = CustomButtonVariant.Neutral)
            // A newly picked path wins. Otherwise a stored blob shows "Gambar tersimpan", and with
            // neither the text reads "Belum ada gambar".
            Text(b.gambarPath ?: if (c.editGambarBlob != null) "Gambar tersimpan" else "Belum ada gambar", style = MaterialTheme.typography.bodySmall)
        }
        // Batch and pharmacy fields appear only for business type "APOTEK".
        if (c.currentTipeUsaha == "APOTEK") {
            Text("Batch", fontWeight = FontWeight.Bold)
            isian(c.batchNoBatch, "No. Batch") { c.batchNoBatch = it }
            isian(c.batchTglExpired, "Tgl Expired (dd/MM/yyyy)") { c.batchTglExpired = it }
            // Unlike the opening stock, unparsable batch stock is stored as 0.0 rather than
            // ignored, and 0.0 shows as an empty box.
            isian(if (c.batchStok != 0.0) formatDecimal(c.batchStok) else "", "Stok Batch") { c.batchStok = it.toDoubleOrNull() ?: 0.0 }
            Text("Data Farmasi", fontWeight = FontWeight.Bold)
            // For these three fields, blank text is stored as null. The remaining pharmacy fields
            // keep the raw string, empty or not.
            isian(c.farmasiKategori.orEmpty(), "Kategori Obat") { c.farmasiKategori = it.ifBlank { null } }
            isian(c.farmasiBentuk.orEmpty(), "Bentuk Sediaan") { c.farmasiBentuk = it.ifBlank { null } }
            isian(c.farmasiKemasan.orEmpty(), "Kemasan") { c.farmasiKemasan = it.ifBlank { null } }
            isian(c.farmasiIndikasi, "Indikasi") { c.farmasiIndikasi = it }
            isian(c.farmasiKomposisi, "Komposisi") { c.farmasiKomposisi = it }
            isian(c.farmasiDosis, "Dosis") { c.farmasiDosis = it }
            isian(c.farmasiAturanPakai, "Aturan Pakai") { c.farmasiAturanPakai = it }
            isian(c.farmasiNoRegBpom, "No. Reg BPOM") { c.farmasiNoRegBpom = it }
            isian(c.farmasiHet, "HET") { c.farmasiHet = it }
        }
    }
    // The confirm hides the dialog before calling hapusBarang with the message callback.
    if (showDelete) CustomDialog(
        "Hapus Barang?", { showDelete = false; c.hapusBarang(onPesan) },
        message = "Hapus barang ${c.barang.kode}?", onDismiss = { showDelete = false }, confirmText = "HAPUS",
    )
    // The single button only clears showUpgradeDialog. The message text comes from the controller.
    if (c.showUpgradeDialog) CustomDialog("Batas Paket Tercapai", { c.showUpgradeDialog = false }, message = c.upgradeMessage, buttonCount = 1)
    // Always composed; showVarian decides whether it is visible. It receives the current item's
    // kode and shares the screen's snackbar host.
    BarangVarianSheet(showVarian, { showVarian = false }, c.barang.kode, snackbarHostState)
}
