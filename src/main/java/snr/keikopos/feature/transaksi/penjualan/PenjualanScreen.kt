/*
 * Builds the cashier screen: one view model, created once with the screen's coroutine scope, holds
 * all cart, payment and dialog state. The two control rows and the workspace write to it through
 * its handlers. Every dialog below the column shows only while its view-model flag or value is
 * set, and closes by clearing it. Panel, Baris and Pilihan give the dialogs one shared layout, and
 * the history and sales-order dialogs read their own sub-state on the view model.
 */
package snr.keikopos.feature.transaksi.penjualan

import snr.keikopos.feature.shared.UnitListSheet
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.util.UUID
import kotlinx.coroutines.launch
import snr.keikopos.LocalSessionManager
import snr.keikopos.db.entities.ResepDetailEntity
import snr.keikopos.feature.master.CustomerScreen
import snr.keikopos.feature.shared.CariBarang
import snr.keikopos.feature.shared.CariCustomer
import snr.keikopos.feature.shared.CariMopulPrice
import snr.keikopos.feature.transaksi.penjualan.ui.OnCardEnterAction
import snr.keikopos.feature.transaksi.penjualan.ui.OnCustomerKodeChangeRef
import snr.keikopos.feature.transaksi.penjualan.ui.OpenAddCustomerAction
import snr.keikopos.feature.transaksi.penjualan.ui.OpenFindCustomerAction
import snr.keikopos.feature.transaksi.penjualan.ui.OpenFindMopulAction
import snr.keikopos.feature.transaksi.penjualan.ui.SalesOrderListMode
import snr.keikopos.feature.transaksi.resep.ResepFormResult
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.components.ErpMoneyField
import snr.keikopos.ui2.components.ErpTextField
import snr.sollero.feature.transaksi.penjualan.ui2.PenjualanWorkspaceView
import snr.sollero.feature.tools.scanner.ScannerDialog

/** The POS screen: the cashier workspace under a bar of the customer, payment and document actions, with their dialogs. */
@Composable
fun PenjualanScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Kept across recompositions; its init launches location, bank and first-number loading in
    // this scope, which rememberCoroutineScope cancels when the screen leaves composition.
    val vm = remember { PenjualanViewModel(scope) }
    // The scanner flag is local to the screen, not view-model state, so it starts closed each time
    // the screen is composed anew.
    val showScanner = remember { mutableStateOf(false) }
    Column {
        // Any message in pesan replaces the "Kasir" subtitle until pesan is set back to null.
        CommonTopAppBar("Penjualan", vm.pesan ?: "Kasir", onBack)
        FlowRow(Modifier.fillMaxWidth().padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            ErpTextField(vm.customerKode, OnCustomerKodeChangeRef(vm), "Kode Customer", Modifier.width(150.dp))
            ErpButton("Cari Customer", OpenFindCustomerAction(vm))
            ErpButton("Customer Baru", OpenAddCustomerAction(vm))
            ErpButton("Cari Barang", vm::onOpenFindBarang)
            ErpButton("Harga PPOB", OpenFindMopulAction(vm))
            ErpButton("Resep", { vm.showResep.value = true })
            ErpButton("Tahan", vm::onTahanNota)
            // The count is the size of notaDitahan, so it rises on each Tahan and falls on each
            // Ambil.
            ErpButton("Draft (${vm.pendingCount})", vm::onBukaDaftarTahan)
            ErpButton("Riwayat", vm::onBukaRiwayat)
            ErpButton("SO Baru", NewSalesOrderDocumentRef(vm))
            ErpButton("Daftar SO", ToggleOrderHistoryRef(vm))
            ErpButton("Reset", ResetTransactionRef(vm))
        }
        FlowRow(Modifier.fillMaxWidth().padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            ErpTextField(vm.qtyInput, vm::onQtyInputChange, "Qty", Modifier.width(90.dp))
            ErpTextField(vm.hargaInput, vm::onHargaInputChange, "Harga", Modifier.width(130.dp))
            ErpTextField(vm.discAkhirInput, vm::onDiscAkhirChange, "Diskon Akhir", Modifier.width(130.dp))
            // The bank list is empty until init finishes loading the EDC rows, so the label reads
            // just "Bank" at first.
            ErpTextField(vm.selectedBank, vm::onBankChange, if (vm.availableBanks.isEmpty()) "Bank" else "Bank (${vm.availableBanks.joinToString()})", Modifier.width(170.dp))
            ErpTextField(vm.nomorKartu, vm::onNomorKartuChange, "No Kartu", Modifier.width(150.dp))
            ErpMoneyField(vm.cardInput, vm::onCardInputChange, Modifier.width(150.dp), label = "Bayar Kartu", onSubmit = OnCardEnterAction(vm))
            ErpTextField(vm.chargePersenInput, vm::onChargePersenChange, "Charge %", Modifier.width(100.dp))
            // ringkasan is a getter that recomputes from the cart and the typed discount, cash,
            // card and charge on every read, so this line follows each edit.
            Text("PPN ${formatThousandSeparator(vm.ringkasan.ppn)}  Charge ${formatThousandSeparator(vm.ringkasan.chargeKartuRp)}",
                Modifier.align(Alignment.CenterVertically))
        }
        // weight(1f) gives the workspace all the height the column has left after the two control
        // rows.
        PenjualanWorkspaceView(vm, Modifier.weight(1f), onOpenFindBarangModal = vm::onOpenFindBarang,
            onOpenCustomerModal = OpenFindCustomerAction(vm), onOpenHoldListModal = vm::onBukaDaftarTahan, onOpenScanner = { showScanner.value = true })
    }
    // The scanned code is written into kodeInput before the submit, because onSubmitScanOrKode
    // reads the code from kodeInput rather than taking it as an argument.
    if (showScanner.value) ScannerDialog({ showScanner.value = false }) { vm.onKodeInputChange(it); vm.onSubmitScanOrKode() }

    // usePlatformDefaultWidth = false lets the Surface's own 900dp width apply instead of the
    // platform's default dialog width.
    if (vm.showFindBarang) Dialog(onDismissRequest = { vm.showFindBarang = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.width(900.dp).heightIn(max = 640.dp)) {
            // The search starts from the typed code, so a code that onSubmitScanOrKode could not
            // find reappears here. A single pick may still open the unit sheet, and a multi-pick
            // closes the dialog at once while the adding runs in the scope.
            CariBarang(onClose = { vm.showFindBarang = false }, initialSearch = vm.kodeInput,
                onItemClick = { vm.tambahAtauPilihUnit(it); vm.kodeInput = ""; vm.showFindBarang = false }, multiSelect = true,
                onMultiSelect = { scope.launch { addMultipleBarangsItems(vm, it) }; vm.showFindBarang = false }, showHargaInput = true,
                onMultiSelectWithHarga = { scope.launch { addMultipleBarangsWithHargaItems(vm, it) }; vm.showFindBarang = false },
                flexiblePrice = vm.session.flexiblePrice, manualPrice = vm.session.manualPrice)
        }
    }
    // The unit list arrives already limited to TERSEDIA, undeleted units not yet in the cart. Both
    // a pick and a dismissal clear pilihUnit, since tambahUnit also sets it to null.
    vm.pilihUnit?.let { (barang, unit) ->
        UnitListSheet(true, { vm.pilihUnit = null }, unit, onSelect = { vm.tambahUnit(barang, listOf(it)) },
            onMultiSelect = { vm.tambahUnit(barang, it) }, multiSelect = true, barangNama = barang.nama.orEmpty(), barangHarga = barang.harga ?: 0.0)
    }
    if (vm.showFindCustomer) Dialog(onDismissRequest = { vm.showFindCustomer = false }) {
        Surface(Modifier.heightIn(max = 600.dp)) { CariCustomer(onClose = { vm.showFindCustomer = false }, onItemClick = vm::pilihCustomer) }
    }
    // The same close reference serves both the outside tap and the customer form's back action.
    if (vm.showAddCustomer) Dialog(onDismissRequest = closeAddCustomerRef(vm), properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.width(700.dp).heightIn(max = 700.dp)) { CustomerScreen(onBack = closeAddCustomerRef(vm), showList = false) }
    }
    if (vm.showFindMopul) Dialog(onDismissRequest = { vm.showFindMopul = false }) {
        // tambahMopul clears showFindMopul itself; a PLN product goes to mopulPln instead of the
        // cart and so opens the panel below.
        Surface(Modifier.heightIn(max = 600.dp)) { CariMopulPrice(onClose = { vm.showFindMopul = false }, onItemClick = vm::tambahMopul) }
    }
    // The panel stays while mopulPln is set. cekPln clears it on a valid IDPEL, and an invalid one
    // only fills pesan, shown inside.
    vm.mopulPln?.let { p ->
        Panel("${p.brand} ${p.details}", { vm.mopulPln = null }) {
            ErpTextField(vm.idpelPln, { vm.idpelPln = it }, "ID Pelanggan / IDPEL PLN")
            vm.pesan?.let { Text(it) }
            ErpButton("Cek IDPEL", { vm.cekPln() }, variant = ErpButtonVariant.PRIMARY)
        }
    }
    // showResep is a plain MutableState rather than a delegated property, hence the .value on each
    // read and write.
    if (vm.showResep.value) ResepDialog(vm)
    vm.editIndex?.let { i -> EditBarisDialog(vm, i) }
    if (vm.showDaftarTahan) Panel("Nota Ditahan", { vm.showDaftarTahan = false }) {
        // Each held receipt is a number-and-items pair. Ambil appends its items to the current
        // cart rather than replacing it, then drops that entry.
        vm.notaDitahan.forEachIndexed { i, (no, items) ->
            Baris("$no (${items.size} item)") { ErpButton("Ambil", { vm.ambilNotaDitahan(i) }, compact = true) }
        }
    }
    if (vm.history.terbuka) RiwayatDialog(vm)
    if (vm.orders.terbuka) SalesOrderDialog(vm)
    // Closing clears only voidIndex, so the PIN, password and reason keep what was typed for the
    // next void.
    if (vm.voidIndex != null) Panel("Void Transaksi", { vm.voidIndex = null }) {
        ErpTextField(vm.supervisorPin, SupervisorPinChangeFunction(vm), "PIN Supervisor")
        ErpTextField(vm.supervisorPassword, SupervisorPasswordChangeFunction(vm), "Password Supervisor")
        ErpTextField(vm.voidReason, VoidReasonChangeFunction(vm), "Alasan Void")
        vm.pesan?.let { Text(it) }
        ErpButton("VOID", { konfirmasiVoid(vm) }, variant = ErpButtonVariant.PRIMARY)
    }
}

/**
 * Both the outside tap and the Tutup button call onTutup, so the caller only has to clear its own
 * flag. The height cap sits before verticalScroll, so it bounds the visible area and longer
 * content scrolls inside it.
 */
@Composable
private fun Panel(judul: String, onTutup: () -> Unit, isi: @Composable ColumnScope.() -> Unit) {
    Dialog(onDismissRequest = onTutup, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.width(760.dp)) {
            Column(Modifier.padding(16.dp).heightIn(max = 620.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(judul, Modifier.weight(1f))
                    ErpButton("Tutup", onTutup, compact = true)
                }
                isi()
            }
        }
    }
}

/**
 * The text takes all width left after the actions, which stay packed at the right.
 */
@Composable
private fun Baris(teks: String, aksi: @Composable () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(teks, Modifier.weight(1f))
        aksi()
    }
}

/**
 * The option equal to terpilih, compared as strings, is drawn PRIMARY; every other option is drawn
 * SECONDARY.
 */
@Composable
private fun Pilihan(pilihan: List<String>, terpilih: String, onPilih: (String) -> Unit) = FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
    pilihan.forEach { ErpButton(it, { onPilih(it) }, variant = if (it == terpilih) ErpButtonVariant.PRIMARY else ErpButtonVariant.SECONDARY, compact = true) }
}

/**
 * Fields are remembered per index, so editing another line starts from that line's values. A
 * Double prints with a decimal, e.g. qty 2.0 shows "2.0".
 */
@Composable
private fun EditBarisDialog(vm: PenjualanViewModel, index: Int) {
    val baris = vm.cartItems.getOrNull(index) ?: return
    var qty by remember(index) { mutableStateOf((baris.qty ?: 0.0).toString()) }
    var harga by remember(index) { mutableStateOf((baris.harga ?: 0.0).toString()) }
    var diskon by remember(index) { mutableStateOf((baris.subDiscount ?: 0.0).toString()) }
    Panel("Ubah ${baris.namaBarang ?: baris.kodeBarang}", { vm.editIndex = null }) {
        ErpTextField(qty, { qty = it }, "Qty Baris")
        ErpTextField(harga, { harga = it }, "Harga Baris")
        ErpTextField(diskon, { diskon = it }, "Diskon Baris (Rp)")
        // the line's changes land as one, so the cart table shows them all
        ErpButton("Simpan Baris", { Snapshot.withMutableSnapshot {
            // Unparseable fields are skipped and keep the line's old value. Each update recomputes
            // subTotal as harga × qty, e.g. 3 × 5000 = 15000.
            harga.toDoubleOrNull()?.let { vm.updateItemPrice(index, it) }
            diskon.toDoubleOrNull()?.let { vm.updateItemDiscount(index, it) }
            // Quantity goes last because a quantity of zero or below removes the line, which would
            // shift later indexes before the price and discount were written.
            qty.toDoubleOrNull()?.let { vm.updateItemQty(index, it) }
            vm.editIndex = null
        } }, variant = ErpButtonVariant.PRIMARY)
    }
}

/**
 * The six form fields live in one list state; each edit copies the list and replaces one slot, so
 * the label order must match the destructuring order below.
 */
@Composable
private fun ResepDialog(vm: PenjualanViewModel) {
    val session = LocalSessionManager.current
    val scope = rememberCoroutineScope()
    val f = remember { mutableStateOf(listOf("", "", "", "", "", "")) }
    var barang by remember { mutableStateOf("") }
    val label = listOf("No Resep", "Nama Dokter", "SIP Dokter", "Nama Pasien", "Umur Pasien", "Iter")
    Panel("Resep", { vm.showResep.value = false }) {
        label.forEachIndexed { i, l -> ErpTextField(f.value[i], { v -> f.value = f.value.toMutableList().also { it[i] = v } }, l) }
        ErpTextField(barang, { barang = it }, "Barang dilayani (kode qty, satu per baris)", singleLine = false)
        ErpButton("Simpan Resep", {
            val (no, dokter, sip, pasien, umur, iter) = f.value
            // Each line is read as "code quantity" split on whitespace. "AMX500 10" gives a detail
            // with quantity 10.0, while a line lacking a numeric second token is dropped and extra
            // tokens are ignored.
            val details = barang.lines().mapNotNull { b ->
                val p = b.trim().split(Regex("\\s+"))
                p.getOrNull(1)?.toDoubleOrNull()?.let { ResepDetailEntity(UUID.randomUUID().toString(), no, p[0], it) }
            }
            // The iter text is parsed once per argument and falls back to 0 when it is not a whole
            // number.
            val hasil = ResepFormResult(no, dokter, sip, pasien, umur, iter.toIntOrNull() ?: 0, iter.toIntOrNull() ?: 0, details)
            // The save runs in this dialog's own scope, which rememberCoroutineScope cancels once
            // the dialog leaves composition.
            scope.launch { saveResepAndLoadBarang(hasil, vm.state, session, vm, vm.barangRepository, vm.showResep) }
        }, variant = ErpButtonVariant.PRIMARY)
    }
}

/**
 * Kotlin's List supplies component1 to component5 only, so this adds the sixth that the six-field
 * destructuring above needs.
 */
private operator fun <T> List<T>.component6() = this[5]

/**
 * Row actions pass i, the position on the current page, not a position in the whole history;
 * reprintHistory looks it up in history.halaman.
 */
@Composable
private fun RiwayatDialog(vm: PenjualanViewModel) {
    val h = vm.history
    Panel("Riwayat Penjualan", { h.terbuka = false }) {
        ErpTextField(h.searchQuery, OnHistorySearchQueryChangeRef(vm), "Cari")
        Pilihan(listOf("NOTA", "CUSTOMER", "KASIR"), h.searchCategory, OnHistorySearchCategoryChangeRef(vm))
        Pilihan(listOf("SEMUA", "HARI_INI", "RENTANG"), h.dateFilter, OnHistoryDateFilterChangeRef(vm))
        // The date fields show only for the RENTANG filter.
        if (h.dateFilter == "RENTANG") Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            ErpTextField(h.startDate, OnHistoryStartDateChangeRef(vm), "Dari (yyyy-MM-dd)", Modifier.weight(1f))
            ErpTextField(h.endDate, OnHistoryEndDateChangeRef(vm), "Sampai (yyyy-MM-dd)", Modifier.weight(1f))
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(h.tampilkanYangDihapus, OnTampilkanYangDihapusChangeRef(vm))
            Text("Tampilkan yang dihapus", Modifier.weight(1f))
            // The options are fixed digit strings, so toInt always parses; the current size is
            // matched as text, e.g. 20 against "20".
            Pilihan(listOf("10", "20", "50"), h.pageSize.toString()) { OnHistoryPageSizeChangeRef(vm)(it.toInt()) }
        }
        h.halaman.forEachIndexed { i, nota ->
            Baris("${nota.noTrx}  ${nota.tanggal}  ${nota.namaCustomer.ifBlank { "UMUM" }}  ${formatThousandSeparator(nota.grandTotal)}" +
                if (nota.isDeleted == 1) "  DIHAPUS" else "") {
                ErpButton("Detail", { OnHistoryExpandRef(vm)(nota.noTrx) }, compact = true)
                ErpButton("Cetak", { ReprintHistoryRef(vm)(i) }, compact = true)
                if (nota.isDeleted == 1) ErpButton("Pulihkan", { UndeleteHistoryRef(vm)(i) }, compact = true)
                else {
                    ErpButton("Edit", { EditHistoryRef(vm)(i) }, compact = true)
                    ErpButton("Hapus", { DeleteHistoryRef(vm)(i) }, compact = true)
                }
            }
            // Details appear only under the row whose number matches history.expanded.
            if (h.expanded == nota.noTrx) h.expandedDetails.forEach {
                Text("    ${it.namaBarang ?: it.kodeBarang}  ${it.qty} x ${formatThousandSeparator(it.harga ?: 0.0)}")
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            ErpButton("<", { OnHistoryPageChangeRef(vm)(h.page - 1) }, compact = true)
            // page is zero-based, so page 0 of 3 reads "Halaman 1 / 3".
            Text("Halaman ${h.page + 1} / ${h.jumlahHalaman}")
            ErpButton(">", { OnHistoryPageChangeRef(vm)(h.page + 1) }, compact = true)
        }
    }
}

@Composable
private fun SalesOrderDialog(vm: PenjualanViewModel) {
    val o = vm.orders
    // Keyed on the mode, the load runs when the dialog opens and again on each mode change,
    // cancelling any load still running.
    LaunchedEffect(o.mode) { muatSalesOrder(vm) }
    Panel("Sales Order", { o.terbuka = false }) {
        // The buttons carry the enum names, so valueOf always maps a pick back to its entry.
        Pilihan(SalesOrderListMode.entries.map { it.name }, o.mode.name) { o.mode = SalesOrderListMode.valueOf(it) }
        o.daftar.forEach { so ->
            Baris("${so.noOrder}  ${so.namaCustomer.ifBlank { "UMUM" }}  ${formatThousandSeparator(so.total)}  ${so.status}") {
                // Only OPEN orders can be loaded into the cart.
                if (so.status == "OPEN") ErpButton("Muat", { LoadSalesOrderRef(vm)(so.noOrder) }, compact = true)
            }
        }
    }
}
