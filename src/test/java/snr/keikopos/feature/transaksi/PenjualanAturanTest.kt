/*
 * Exercises the sales view model directly, with no UI, against the program's database. It covers
 * building the cart, saving and its checks, cash and card payment, history filtering, paging,
 * voiding and restoring, editing and reprinting, sales orders and prescriptions. Each instance
 * sets up its own tenant and makes the file printer the printer in the settings. It also stores
 * two items and gives K1 a stock of 10 at TK. Every test runs through uji and calls tunggu after
 * each action that launches work, so the asserts read settled state rather than a half-finished
 * update.
 */
package snr.keikopos.feature.transaksi

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.db.entities.ResepDetailEntity
import snr.keikopos.feature.master.masukMasterUji
import snr.keikopos.feature.transaksi.penjualan.DeleteHistoryRef
import snr.keikopos.feature.transaksi.penjualan.EditHistoryRef
import snr.keikopos.feature.transaksi.penjualan.LoadSalesOrderRef
import snr.keikopos.feature.transaksi.penjualan.NewSalesOrderDocumentRef
import snr.keikopos.feature.transaksi.penjualan.OnHistoryDateFilterChangeRef
import snr.keikopos.feature.transaksi.penjualan.OnHistoryEndDateChangeRef
import snr.keikopos.feature.transaksi.penjualan.OnHistoryExpandRef
import snr.keikopos.feature.transaksi.penjualan.OnHistoryPageChangeRef
import snr.keikopos.feature.transaksi.penjualan.OnHistoryPageSizeChangeRef
import snr.keikopos.feature.transaksi.penjualan.OnHistorySearchCategoryChangeRef
import snr.keikopos.feature.transaksi.penjualan.OnHistorySearchQueryChangeRef
import snr.keikopos.feature.transaksi.penjualan.OnHistoryStartDateChangeRef
import snr.keikopos.feature.transaksi.penjualan.OnTampilkanYangDihapusChangeRef
import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel
import snr.keikopos.feature.transaksi.penjualan.ReprintHistoryRef
import snr.keikopos.feature.transaksi.penjualan.SupervisorPasswordChangeFunction
import snr.keikopos.feature.transaksi.penjualan.SupervisorPinChangeFunction
import snr.keikopos.feature.transaksi.penjualan.ToggleOrderHistoryRef
import snr.keikopos.feature.transaksi.penjualan.UndeleteHistoryRef
import snr.keikopos.feature.transaksi.penjualan.VoidReasonChangeFunction
import snr.keikopos.feature.transaksi.penjualan.addMultipleBarangsItems
import snr.keikopos.feature.transaksi.penjualan.addMultipleBarangsWithHargaItems
import snr.keikopos.feature.transaksi.penjualan.konfirmasiVoid
import snr.keikopos.feature.transaksi.penjualan.onCardEnter
import snr.keikopos.feature.transaksi.penjualan.onCashEnter
import snr.keikopos.feature.transaksi.penjualan.saveResepAndLoadBarang
import snr.keikopos.feature.transaksi.penjualan.ui.SalesOrderListMode
import snr.keikopos.feature.transaksi.resep.ResepFormResult
import snr.keikopos.hardware.PrinterBerkas
import snr.keikopos.models.BarangModel
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.MoPulPricelistModel
import snr.keikopos.siapkanFolderUji
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.util.DateTimeUtils

/** The sale's view model over the program's database: cart, payment, history, sales orders and the prescription. */
class PenjualanAturanTest {
    init {
        siapkanFolderUji()
        AppSettingService().tenantAktif = "uji-${System.nanoTime()}@toko.id"
        masukMasterUji()
        // With the file printer registered and named in the settings, receipts land as files in
        // its folder. The reprint test counts and reads those files.
        PrinterBerkas.daftarkan()
        AppSettingService().printerName = PrinterBerkas.NAMA
        runBlocking {
            BarangRepository().saveBarang(BarangModel("B1", "K1", "Kaos", harga = 20_000.0))
            BarangRepository().saveBarang(BarangModel("B2", "K2", "Topi", harga = 15_000.0))
            // Only K1 gets opening stock. The stock asserts below count down from 10 and back up
            // to it.
            BarangRepository().updateStockAwal("K1", "TK", 10.0)
        }
    }

    /**
     * Fetched on each access rather than held in a field.
     */
    private val db get() = DatabaseHelper.getDatabase()
    /**
     * Property initializers and init blocks run in the order they are written, so this read
     * happens after the init block above has stored both items.
     */
    private val barang = runBlocking { BarangRepository().getVBarangList().associateBy { it.kode } }

    /** Runs a test on a view model whose coroutines are awaited by [tunggu]. */
    private fun uji(isi: suspend PenjualanViewModel.() -> Unit) = runBlocking {
        // The scope pairs a new Job, not a child of runBlocking's own job, with runBlocking's
        // dispatcher. Whatever the view model launches runs on this blocking thread and becomes a
        // child of that Job, which is where tunggu looks.
        val scope = CoroutineScope(coroutineContext + Job())
        val vm = PenjualanViewModel(scope)
        // Lets the work the view model launches when it is built finish before the test body reads
        // its state.
        vm.tunggu()
        vm.isi()
        // Cancelling the scope's Job stops any coroutine the view model still has running once the
        // test body ends.
        scope.coroutineContext[Job]!!.cancel()
    }

    /**
     * Joins every active child of the scope's Job and then looks again, because finished work may
     * have launched more. It returns only on a pass that finds no active child.
     */
    private suspend fun PenjualanViewModel.tunggu() {
        while (true) {
            val aktif = scope.coroutineContext[Job]!!.children.filter { it.isActive }.toList()
            if (aktif.isEmpty()) return
            aktif.joinAll()
        }
    }

    /**
     * Adds one of each given item at its own price and types the amount paid, 100000 unless given.
     * It then presses Enter on the cash field and waits for the save. With no codes it pays for
     * and saves whatever the cart already holds.
     */
    private suspend fun PenjualanViewModel.jual(vararg kode: String, bayar: String = "100000") {
        kode.forEach { tambahBarang(barang.getValue(it)) }
        cashInput = bayar
        onCashEnter(this)
        tunggu()
    }

    @Test
    fun severalItemsJoinTheCartAtTheirQuantitiesOrOwnPricesAndTheSameItemAtTheSamePriceAddsToItsLine() = uji {
        // K1 at quantity 2 and K2 at 1 give the first two lines.
        addMultipleBarangsItems(this, mapOf("K1" to (barang.getValue("K1") to 2.0), "K2" to (barang.getValue("K2") to 1.0)))
        // K1 at its own price of 18,000 does not match the first line's 20,000, so it opens a
        // third line.
        addMultipleBarangsWithHargaItems(this, mapOf("K1" to Triple(barang.getValue("K1"), 1.0, 18_000.0)))
        // K1 at its usual price matches the first line, which goes from 2 to 3. The total is 3 ×
        // 20,000 + 15,000 + 18,000 = 93,000.
        addMultipleBarangsItems(this, mapOf("K1" to (barang.getValue("K1") to 1.0)))
        assertEquals(listOf(3.0 to 20_000.0, 1.0 to 15_000.0, 1.0 to 18_000.0), cartItems.map { it.qty to it.harga })
        assertEquals(93_000.0, ringkasan.grandTotal, 0.0)
    }

    @Test
    fun aNewSaleTakesThisTerminalsNumberAtSaveAndNeverEditsASaleStoredUnderTheNumberShown() = uji {
        // The number shown on screen before anything is saved.
        val tampil = noTrx
        assertTrue(tampil, tampil.startsWith("PJK1"))
        // while the screen is open, a sale of another PC arrives under the number it shows
        db.jualDao().upsertHead(JualHeadEntity("JH-LAIN", tampil, "2026-01-01 08:00:00", grandTotal = 5.0))
        jual("K1")
        // The expected number is the shown one with its last four digits replaced by 0002.
        val baru = tampil.dropLast(4) + "0002"
        assertEquals("Transaksi $baru tersimpan", pesan)
        // The sale stored under the shown number keeps its total of 5. The new sale carries 20,000
        // under the new number.
        assertEquals(5.0, db.jualDao().selectHeadByNoTrx(tampil)!!.grandTotal, 0.0)
        assertEquals(20_000.0, db.jualDao().selectHeadByNoTrx(baru)!!.grandTotal, 0.0)
    }

    @Test
    fun theCashEnterSavesOnlyAFilledCartAndAShortfallNeedsAKnownCustomer() = uji {
        // Enter on the cash field with an empty cart stores nothing.
        onCashEnter(this)
        tunggu()
        assertTrue(db.jualDao().selectRiwayat(1).isEmpty())
        // Paying 5,000 for a 20,000 sale under the default customer is refused with this message,
        // and still nothing is stored.
        jual("K1", bayar = "5000")
        assertEquals("Pelanggan UMUM tidak boleh berhutang (Kurang Bayar)!", pesan)
        assertTrue(db.jualDao().selectRiwayat(1).isEmpty())
    }

    @Test
    fun theLocationStartsAtTheSessionsAsTheTableSpellsItElseAtTheTablesFirst() {
        // The table spells the second location Tk, not TK.
        runBlocking { db.lokasiDao().upsert(listOf(LokasiModel("L1", "GD"), LokasiModel("L2", "Tk"))) }
        // A session location of XX matches no row, so the sale starts at GD, the first row. TK
        // matches Tk regardless of case, and the table's spelling is what the view model holds.
        // Each pass builds a new view model after setting the session.
        listOf("XX" to "GD", "TK" to "Tk").forEach { (sesi, lokasi) ->
            SessionManager.getInstance().lokasi = sesi
            uji { assertEquals(lokasi, selectedLokasi) }
        }
    }

    @Test
    fun aLineDiscountLowersTheBillAndPutsTheSaleInTheDiscountOverrideReport() = uji {
        tambahBarang(barang.getValue("K1"), 2.0)
        // The line discount is an amount for the whole line. After the quantity changes to 3 it
        // still applies once: 3 × 20,000 − 5,000 = 55,000.
        updateItemDiscount(0, 5_000.0)
        updateItemQty(0, 3.0)
        assertEquals(55_000.0, ringkasan.grandTotal, 0.0)
        // With no codes, jual saves the cart built above, paying exactly its total.
        jual(bayar = "55000")
        val hari = DateTimeUtils.getCurrentDateString()
        // The discount report for today holds one row: the 60,000 before the discount, and the
        // 5,000 taken off.
        val baris = db.laporanDao().jualDiskon(hari, hari).single()
        assertEquals(listOf(60_000.0, 5_000.0), listOf(baris.subTotal, baris.subDiscount))
    }

    @Test
    fun aShortSaleToACustomerIsStoredUnpaidAndItsPpobLineMovesNoStock() = uji {
        db.customerDao().upsert(CustomerModel("C-1", "C1", "Budi"))
        customerKode = "C1"
        // The bill is K1 at 20,000 plus the PPOB price of 10,500, so 30,500.
        tambahBarang(barang.getValue("K1"))
        tambahMopul(MoPulPricelistModel("1", "S10", "Pulsa 10.000", "TELKOMSEL", "pulsa", 10_500.0, "s10", "TELKOMSEL"))
        // Paying 10,000 leaves 20,500 owed. With customer C1 set, the sale is stored with lunas at
        // 0 instead of being refused.
        jual(bayar = "10000")
        val nota = db.jualDao().selectRiwayat(0).single()
        assertEquals(listOf(10_000.0, 20_500.0, 20_500.0, 0.0), listOf(nota.cash, nota.sisa, nota.sisaHutang, nota.lunas.toDouble()))
        // K1 drops from 10 to 9. The PPOB line's code has no stock rows at all.
        assertEquals(9.0, db.stockDao().selectByKode("K1").single().stok, 0.0)
        val ppob = db.jualDao().selectDetailsByNoTrx(nota.noTrx).mapNotNull { it.kodeBarang }.filter { it != "K1" }
        assertEquals(1, ppob.size)
        assertTrue(db.stockDao().selectByKode(ppob.single()).isEmpty())
    }

    @Test
    fun theCardTakesWhatCashLeavesWithItsChargeInTheTotal() = uji {
        tambahBarang(barang.getValue("K1"), 5.0)
        // Cash covers 40,000 of the 100,000 for five units.
        cashInput = "40000"
        // The 2.5% charge is taken on the 100,000, giving 2,500 and a total of 102,500. The card
        // fills the remaining 102,500 − 40,000 = 62,500, so nothing is left short.
        onChargePersenChange("2.5")
        onCardEnter(this)
        assertEquals("KARTU", metodeBayar)
        assertEquals("62500", cardInput)
        assertEquals(0.0, ringkasan.kurangBayar, 0.0)
        onSimpanDanCetak()
        tunggu()
        val nota = db.jualDao().selectRiwayat(0).single()
        assertEquals(listOf(102_500.0, 2_500.0, 62_500.0, 40_000.0), listOf(nota.grandTotal, nota.charge, nota.card, nota.cash))
    }

    @Test
    fun theHistoryFiltersAndPagesAndAVoidNeedsASupervisorAndAReasonAndGivesTheStockBack() = uji {
        // Three sales are made: K1 and K2 at 35,000, K1 alone at 20,000, and K2 alone at 15,000.
        // K1's stock drops to 8.
        jual("K1", "K2")
        jual("K1")
        jual("K2")
        // With two sales per page, the three filtered sales fill one page of 2 and a second page
        // of 1.
        OnHistoryPageSizeChangeRef(this)(2)
        OnTampilkanYangDihapusChangeRef(this)(false)
        tunggu()
        assertEquals(3, history.tersaring.size)
        assertEquals(2, history.halaman.size)
        // Page 5 does not exist, and the page shown holds one sale, which is what the second page
        // holds.
        OnHistoryPageChangeRef(this)(5)
        assertEquals(1, history.halaman.size)
        // Searching for one sale's number finds just that sale. Switching the category to CUSTOMER
        // with the same text finds none.
        OnHistorySearchQueryChangeRef(this)(history.semua.last().noTrx)
        tunggu()
        assertEquals(1, history.halaman.size)
        OnHistorySearchCategoryChangeRef(this)("CUSTOMER")
        tunggu()
        assertEquals(0, history.halaman.size)
        OnHistorySearchQueryChangeRef(this)("")
        // A date range in the year 2000 hides all three of today's sales, and HARI_INI brings them
        // back.
        OnHistoryDateFilterChangeRef(this)("RENTANG")
        OnHistoryStartDateChangeRef(this)("2000-01-01")
        OnHistoryEndDateChangeRef(this)("2000-12-31")
        tunggu()
        assertEquals(0, history.tersaring.size)
        OnHistoryDateFilterChangeRef(this)("HARI_INI")
        tunggu()
        assertEquals(3, history.tersaring.size)
        // A page size of 20 puts all three on one page, so the index taken below refers to that
        // page.
        OnHistoryPageSizeChangeRef(this)(20)
        tunggu()

        val nota = history.halaman.first { it.grandTotal == 35_000.0 }
        val i = history.halaman.indexOf(nota)
        // Expanding the 35,000 sale loads its detail lines, one for K1 and one for K2.
        OnHistoryExpandRef(this)(nota.noTrx)
        tunggu()
        assertEquals(setOf("K1", "K2"), history.expandedDetails.map { it.kodeBarang }.toSet())
        assertEquals(8.0, db.stockDao().selectByKode("K1").single().stok, 0.0)

        // The void is opened by the sale's index in the current page, not by its number.
        DeleteHistoryRef(this)(i)
        // A wrong password is refused first. A reason made only of a space is refused next, so the
        // reason is checked after trimming.
        SupervisorPinChangeFunction(this)("admin")
        SupervisorPasswordChangeFunction(this)("salah")
        VoidReasonChangeFunction(this)("salah input")
        konfirmasiVoid(this)
        tunggu()
        assertEquals("PIN / password supervisor salah", pesan)
        SupervisorPasswordChangeFunction(this)("1234")
        VoidReasonChangeFunction(this)(" ")
        konfirmasiVoid(this)
        tunggu()
        assertEquals("Alasan void wajib diisi", pesan)
        VoidReasonChangeFunction(this)("salah input")
        konfirmasiVoid(this)
        tunggu()
        // A void that goes through returns K1's unit (stock from 8 to 9) and drops the sale from
        // the filtered list.
        assertEquals("Transaksi ${nota.noTrx} dibatalkan", pesan)
        assertEquals(9.0, db.stockDao().selectByKode("K1").single().stok, 0.0)
        assertEquals(2, history.tersaring.size)

        // With deleted sales shown, the voided sale reappears with its reason. It has to be found
        // again, because its index can differ from before.
        OnTampilkanYangDihapusChangeRef(this)(true)
        tunggu()
        val j = history.halaman.indexOfFirst { it.noTrx == nota.noTrx }
        assertEquals("salah input", history.halaman[j].alasanVoid)
        // Restoring the sale clears its deleted flag, keeps both detail lines and takes K1's unit
        // out of stock again, back to 8.
        UndeleteHistoryRef(this)(j)
        tunggu()
        assertEquals(0, db.jualDao().selectHeadByNoTrx(nota.noTrx)!!.isDeleted)
        assertEquals(2, db.jualDao().selectDetailsByNoTrx(nota.noTrx).size)
        assertEquals(8.0, db.stockDao().selectByKode("K1").single().stok, 0.0)
    }

    @Test
    fun anEditedSaleKeepsItsNumberAndMovesOnlyTheDifferenceAndAReprintGoesToThePrinter() = uji {
        jual("K1")
        // Editing reads the sale from the loaded history, so the history is reloaded first.
        muat()
        EditHistoryRef(this)(0)
        tunggu()
        val no = editNoTrx!!
        // Editing puts the sale's own number on screen.
        assertEquals(no, noTrx)
        onUpdateItemQty(0, 2.0)
        cashInput = "100000"
        onSimpanDanCetak()
        tunggu()
        // Only the one number exists after the edit, and it now totals 60,000, three units at
        // 20,000. Stock is 7, which is 10 less those three units, so the first save's unit is not
        // taken twice.
        assertEquals(listOf(no), db.jualDao().selectRiwayat(1).map { it.noTrx })
        assertEquals(60_000.0, db.jualDao().selectHeadByNoTrx(no)!!.grandTotal, 0.0)
        assertEquals(7.0, db.stockDao().selectByKode("K1").single().stok, 0.0)

        // Files in the printer folder before the reprint. The reprint should add exactly one.
        val cetak = PrinterBerkas.folder().listFiles()!!.size
        muat()
        ReprintHistoryRef(this)(0)
        tunggu()
        // The file with the greatest name is taken as the reprinted receipt.
        val job = PrinterBerkas.folder().listFiles()!!.maxBy { it.name }
        assertEquals(cetak + 1, PrinterBerkas.folder().listFiles()!!.size)
        assertTrue(job.readText().contains("NOTA $no"))
    }

    /**
     * Turning off the show-deleted switch reloads the history. The tests use this call to bring
     * freshly saved sales into the list.
     */
    private suspend fun PenjualanViewModel.muat() {
        OnTampilkanYangDihapusChangeRef(this)(false)
        tunggu()
    }

    @Test
    fun aSalesOrderIsSavedOpenListedAndInvoicedOnce() = uji {
        // A new sales order document gives a number starting with SO. The save then stores an
        // order rather than a sale, so K1's stock stays at 10.
        NewSalesOrderDocumentRef(this)()
        tunggu()
        val so = noTrx
        assertTrue(so.startsWith("SO"))
        jual("K1", "K2")
        assertEquals("Sales Order $so tersimpan", pesan)
        assertEquals(10.0, db.stockDao().selectByKode("K1").single().stok, 0.0)
        // The toggle opens the order list, which now holds just this order.
        ToggleOrderHistoryRef(this)()
        tunggu()
        assertEquals(listOf(so), orders.daftar.map { it.noOrder })

        // Loading the order puts its two items back in the cart. Paying 35,000 saves a sale that
        // refers to the order and marks the order TERKIRIM.
        LoadSalesOrderRef(this)(so)
        tunggu()
        assertEquals(listOf("K1", "K2"), cartItems.map { it.kodeBarang })
        cashInput = "35000"
        onSimpanDanCetak()
        tunggu()
        val nota = db.jualDao().selectRiwayat(0).single()
        assertEquals(so, nota.rfNo)
        assertEquals("TERKIRIM", db.jualOrderHeadDao().selectByNoOrder(so)!!.status)
        // The toggle is pressed twice, to close and reopen the list, so it reloads in the new
        // mode. Open orders now list nothing, while MANAGE still lists the delivered order.
        orders.mode = SalesOrderListMode.PICK_OPEN
        ToggleOrderHistoryRef(this)()
        ToggleOrderHistoryRef(this)()
        tunggu()
        assertTrue(orders.daftar.isEmpty())
        orders.mode = SalesOrderListMode.MANAGE
        ToggleOrderHistoryRef(this)()
        ToggleOrderHistoryRef(this)()
        tunggu()
        assertEquals(1, orders.daftar.size)
        // A delivered order cannot be loaded a second time.
        LoadSalesOrderRef(this)(so)
        tunggu()
        assertEquals("Sales Order $so tidak tersedia / sudah diproses", pesan)
    }

    @Test
    fun aPrescriptionIsSavedAndItsItemsLoadIntoTheCart() = uji {
        // The prescription sheet is marked open, so the test can check that saving closes it.
        val tampil = showResep.apply { value = true }
        val hasil = ResepFormResult("R-1", "dr. Ani", "SIP-9", "Budi", "30", 0, 2,
            listOf(ResepDetailEntity("D1", "R-1", "K1", 2.0), ResepDetailEntity("D2", "R-1", "XX", 1.0)))
        // Both prescription lines are stored, including the one for XX, which matches no item.
        // Only K1 goes into the cart, at quantity 2. The prescription is stored under the sale's
        // current number.
        saveResepAndLoadBarang(hasil, state, session, this, barangRepository, tampil)
        assertEquals(noTrx, db.resepHeadDao().selectByNoTrx(noTrx).single().noTrx)
        assertEquals(2, db.resepDetailDao().selectByNoResep("R-1").size)
        assertEquals(listOf("K1" to 2.0), cartItems.map { it.kodeBarang to it.qty })
        assertEquals(false, tampil.value)
        assertNull(editNoTrx)
    }
}
