/*
 * Keeps the state of the sales history and the actions run on it. RiwayatPenjualan holds the heads
 * loaded from the DAO in semua, filters them in memory into tersaring and cuts that into pages.
 * Each filter setter goes through ubahFilter, which resets the page and reloads through
 * muatRiwayat on vm.scope. Edit, void and undelete take an index into the current page (halaman),
 * not into semua. A void takes two calls: deleteHistory stores the index, then konfirmasiVoid
 * checks the supervisor and writes. Each write takes one version from versiSimpanOperator, updates
 * the customer's balance, starts a sync and reloads the list.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.launch
import snr.keikopos.db.dao.perbaruiSaldoCustomer
import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.models.JualDetailModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.versiSimpanOperator
import snr.keikopos.util.DateTimeUtils

/** The sales history: its filters, the page shown, and the lines of the expanded sale. */
class RiwayatPenjualan {
    var terbuka by mutableStateOf(false)
    var semua by mutableStateOf(listOf<JualHeadEntity>())
    var page by mutableStateOf(0)
    var pageSize by mutableStateOf(20)
    var searchQuery by mutableStateOf("")
    /** NOTA, CUSTOMER or KASIR. */
    var searchCategory by mutableStateOf("NOTA")
    /** SEMUA, HARI_INI or RENTANG (startDate..endDate, yyyy-MM-dd). */
    var dateFilter by mutableStateOf("SEMUA")
    var startDate by mutableStateOf("")
    var endDate by mutableStateOf("")
    var tampilkanYangDihapus by mutableStateOf(false)
    var expanded by mutableStateOf<String?>(null)
    var expandedDetails by mutableStateOf(listOf<JualDetailEntity>())

    /**
     * Worked out again on each read. Dates are compared as the first ten characters of tanggal, so
     * startDate and endDate must use the same yyyy-MM-dd form for the string comparison to follow
     * calendar order.
     */
    val tersaring: List<JualHeadEntity>
        get() = semua.filter { h ->
            val q = searchQuery.trim()
            // A blank query matches every row. Any category other than CUSTOMER or KASIR searches
            // noTrx.
            val cocok = q.isEmpty() || when (searchCategory) {
                "CUSTOMER" -> h.namaCustomer.contains(q, true) || h.customer.contains(q, true)
                "KASIR" -> h.kasir.orEmpty().contains(q, true)
                else -> h.noTrx.contains(q, true)
            }
            val tgl = h.tanggal.take(10)
            cocok && when (dateFilter) {
                "HARI_INI" -> tgl == DateTimeUtils.getCurrentDateString()
                "RENTANG" -> (startDate.isBlank() || tgl >= startDate) && (endDate.isBlank() || tgl <= endDate)
                else -> true
            }
        }

    /**
     * For example, page 2 with pageSize 20 skips 40 rows and shows up to the next 20.
     */
    val halaman: List<JualHeadEntity> get() = tersaring.drop(page * pageSize).take(pageSize)
    /**
     * Rounds up, so 41 rows at 20 per page give (41 + 19) / 20 = 3 pages. An empty list still
     * counts as one page, which keeps the page clamp at 0..0.
     */
    val jumlahHalaman: Int get() = maxOf(1, (tersaring.size + pageSize - 1) / pageSize)
}

fun muatRiwayat(vm: PenjualanViewModel) {
    // Passes 1 to selectRiwayat when deleted sales are to be shown and 0 otherwise.
    vm.scope.launch { vm.history.semua = vm.db.jualDao().selectRiwayat(if (vm.history.tampilkanYangDihapus) 1 else 0) }
}

/**
 * The page goes back to 0 because the old page may lie beyond the new page count.
 */
private fun RiwayatPenjualan.ubahFilter(vm: PenjualanViewModel, ubah: RiwayatPenjualan.() -> Unit) { ubah(); page = 0; muatRiwayat(vm) }

/**
 * Changing the page reloads nothing. A requested page of 5 with 3 pages becomes 2.
 */
fun onHistoryPageChange(vm: PenjualanViewModel, page: Int) { vm.history.page = page.coerceIn(0, vm.history.jumlahHalaman - 1) }
/**
 * Keeping the size at least 1 keeps the paging divisions away from zero.
 */
fun onHistoryPageSizeChange(vm: PenjualanViewModel, size: Int) = vm.history.ubahFilter(vm) { pageSize = size.coerceAtLeast(1) }
fun onHistorySearchQueryChange(vm: PenjualanViewModel, query: String) = vm.history.ubahFilter(vm) { searchQuery = query }
fun onHistorySearchCategoryChange(vm: PenjualanViewModel, category: String) = vm.history.ubahFilter(vm) { searchCategory = category }
fun onHistoryDateFilterChange(vm: PenjualanViewModel, filter: String) = vm.history.ubahFilter(vm) { dateFilter = filter }
fun onHistoryStartDateChange(vm: PenjualanViewModel, date: String) = vm.history.ubahFilter(vm) { startDate = date }
fun onHistoryEndDateChange(vm: PenjualanViewModel, date: String) = vm.history.ubahFilter(vm) { endDate = date }
fun onTampilkanYangDihapusChange(vm: PenjualanViewModel, tampil: Boolean) = vm.history.ubahFilter(vm) { tampilkanYangDihapus = tampil }

/** Shows the lines of one sale, or hides them when it is the one shown. */
fun onHistoryExpand(vm: PenjualanViewModel, noTrx: String) {
    val h = vm.history
    if (h.expanded == noTrx) { h.expanded = null; return }
    h.expanded = noTrx
    // The lines load asynchronously after expanded is already set.
    vm.scope.launch { h.expandedDetails = vm.db.jualDao().selectDetailsByNoTrx(noTrx) }
}

/** Loads a sale of the page into the cart, with its payment; saving writes it again under its number. */
fun editHistory(vm: PenjualanViewModel, index: Int) {
    // Only live sales can be edited. An index off the page returns without doing anything.
    val head = vm.history.halaman.getOrNull(index)?.takeIf { it.isDeleted == 0 } ?: return
    vm.scope.launch {
        vm.cartItems = vm.db.jualDao().selectDetailsByNoTrx(head.noTrx).map {
            JualDetailModel(it.kodeBarang, it.namaBarang, it.qty, it.harga, it.subTotal, it.subDiscount, it.satuan, it.bkp, unitId = it.unitId)
        }
        // editNoTrx marks the cart as an edit of this sale rather than a new one.
        vm.editNoTrx = head.noTrx
        vm.noTrx = head.noTrx
        vm.customerKode = head.customer
        vm.customerNama = head.namaCustomer
        // Amounts go back into the inputs as whole numbers through toLong, and a zero amount
        // becomes an empty field.
        vm.discAkhirInput = if (head.discFaktur > 0) head.discFaktur.toLong().toString() else ""
        vm.cashInput = if (head.cash > 0) head.cash.toLong().toString() else ""
        vm.cardInput = if (head.card > 0) head.card.toLong().toString() else ""
        // The percentage is taken from the total without the charge. For example, a charge of 5000
        // on a grandTotal of 105000 gives 5000 * 100 / 100000 = 5.0.
        vm.chargePersenInput = if (head.charge > 0) (head.charge * 100 / (head.grandTotal - head.charge)).toString() else ""
        vm.metodeBayar = head.metodeBayar; vm.selectedBank = head.bank.orEmpty(); vm.nomorKartu = head.noKartu.orEmpty()
        vm.history.terbuka = false
    }
}

/** A void waits for a supervisor and a reason (see [konfirmasiVoid]). */
fun deleteHistory(vm: PenjualanViewModel, index: Int) {
    // Only marks the sale and clears the inputs left from any earlier attempt. Nothing is written
    // here.
    vm.voidIndex = index
    vm.supervisorPin = ""; vm.supervisorPassword = ""; vm.voidReason = ""
}

/**
 * The supervisor (user id as PIN, and password) must hold the right Editing; the sale is then
 * voided with its reason, its stock comes back and its customer's balance falls.
 */
fun konfirmasiVoid(vm: PenjualanViewModel) {
    // The stored index is read against the page shown at confirm time.
    val head = vm.voidIndex?.let { vm.history.halaman.getOrNull(it) } ?: return
    vm.scope.launch {
        // The PIN is compared with userId after trimming, while the password must match exactly.
        val spv = vm.db.userDao().selectAllList().firstOrNull { it.userId == vm.supervisorPin.trim() && it.password == vm.supervisorPassword }
        val hak = spv?.let { vm.db.hakAksesDao().selectByLevel(it.level) }
        // A missing reason is checked first. Both failures only set a message and leave voidIndex
        // set.
        vm.pesan = when {
            vm.voidReason.isBlank() -> "Alasan void wajib diisi"
            hak == null || !hasPermission(hak, "Editing") -> "PIN / password supervisor salah"
            else -> {
                // One version is shared by the stock, head and balance writes.
                val versi = versiSimpanOperator(null)
                // Stock is returned before the head is flagged deleted.
                vm.kembalikanStok(head.noTrx, versi)
                vm.db.jualDao().setDeleted(head.noTrx, 1, vm.voidReason.trim(), versi)
                perbaruiSaldoCustomer(vm.db, head.customer, versi)
                BackgroundSyncManager.triggerImmediateSync()
                vm.voidIndex = null
                muatRiwayat(vm)
                "Transaksi ${head.noTrx} dibatalkan"
            }
        }
    }
}

/** Brings a voided sale back, with its lines, their stock moves and its customer's balance. */
fun undeleteHistory(vm: PenjualanViewModel, index: Int) {
    // Only voided sales can be restored.
    val head = vm.history.halaman.getOrNull(index)?.takeIf { it.isDeleted == 1 } ?: return
    vm.scope.launch {
        val versi = versiSimpanOperator(null)
        val dao = vm.db.jualDao()
        // The lines are looked up by the sale number together with the head's rowVersion, and each
        // is revived with the new version.
        val lines = dao.selectDetailsVoid(head.noTrx, head.rowVersion)
        dao.upsertDetails(lines.map { it.copy(isDeleted = 0, isSynced = 0, rowVersion = versi) })
        // Moves stock for the revived lines with a factor of -1.0.
        vm.geserStok(lines, -1.0, versi)
        dao.setDeleted(head.noTrx, 0, null, versi)
        perbaruiSaldoCustomer(vm.db, head.customer, versi)
        BackgroundSyncManager.triggerImmediateSync()
        muatRiwayat(vm)
    }
}
