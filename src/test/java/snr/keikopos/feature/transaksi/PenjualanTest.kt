/*
 * Drives the sales screen through Compose UI tests, either from the main menu or opened directly.
 * Each test checks what the flow leaves in the database, the stock, the customer balance and the
 * printed receipt files. Each instance prepares its own tenant, keeps what masukMasterUji returns
 * as server and registers the file printer. It also stores K1 with 10 in stock at TK, plus K2 and
 * customer C1 named Budi. Items go in through pindai, and most tests then press the process button
 * and wait for the saved message.
 */
package snr.keikopos.feature.transaksi

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.master.MasterFullScreenBinding
import snr.keikopos.feature.master.ketik
import snr.keikopos.feature.master.klik
import snr.keikopos.feature.master.masukMasterUji
import snr.keikopos.feature.transaksi.penjualan.PenjualanScreen
import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel
import snr.keikopos.db.entities.BarangUnitEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import snr.keikopos.hardware.PrinterBerkas
import snr.keikopos.models.BarangModel
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.MoPulPricelistModel
import snr.keikopos.siapkanFolderUji
import snr.keikopos.services.bacaDiagnosaPerangkat
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.tungguTeks

/** The POS screen from the program's menu through its view model to the database and the printer. */
class PenjualanTest {
    @get:Rule
    val rule = AturanUji()

    /**
     * The setup is a property initializer so that its result, the test server, can be kept. It
     * runs before the init block below because it is written first.
     */
    private val server = siapkanFolderUji().let {
        AppSettingService().tenantAktif = "uji-${System.nanoTime()}@toko.id"
        masukMasterUji()
    }
    private val db get() = DatabaseHelper.getDatabase()

    init {
        PrinterBerkas.daftarkan()
        AppSettingService().printerName = PrinterBerkas.NAMA
        runBlocking {
            BarangRepository().saveBarang(BarangModel("B1", "K1", "Kaos", harga = 20_000.0))
            BarangRepository().saveBarang(BarangModel("B2", "K2", "Topi", harga = 15_000.0))
            BarangRepository().updateStockAwal("K1", "TK", 10.0)
            db.customerDao().upsert(CustomerModel("C-1", "C1", "Budi"))
        }
    }

    /**
     * The scan field's placeholder, used to find the field and to wait for it again after each
     * submit.
     */
    private val scan = "Scan Barcode / Kode / Nama Barang (Tekan Enter atau F2)..."

    private fun pindai(kode: String) {
        rule.ketik(scan, kode)
        // The field is found again by the code just typed and submitted through its IME action.
        rule.onNode(hasSetTextAction() and hasText(kode)).performImeAction()
        rule.tungguTeks(scan)
    }

    private fun buka() = rule.setContent { App(MasterFullScreenBinding("penjualan") { PenjualanScreen(it) }) }

    @Test
    fun aSaleOfTwoItemsToACustomerFromTheMenuIsSavedWithItsStockAndIsThenInTheHistory() {
        rule.setContent { App(MainScreen()) }
        rule.tungguTeks("Transaksi")
        rule.onAllNodesWithText("Transaksi").onFirst().performClick()
        rule.tungguTeks("Penjualan")
        rule.onAllNodesWithText("Penjualan").onFirst().performClick()
        rule.tungguTeks("Keranjang belanja masih kosong")
        pindai("K1")
        pindai("K2")
        rule.ketik("Kode Customer", "C1")
        rule.tungguTeks("Budi")
        // Cash of 50,000 against the 35,000 total shows change of Rp 15.000.
        rule.ketik("Masukkan uang diterima...", "50000")
        rule.tungguTeks("Rp 15.000")
        rule.klik("PROSES & CETAK NOTA (F10)")
        rule.tungguTeks("tersimpan", substring = true)

        val nota = runBlocking { db.jualDao().selectRiwayat(0) }.single()
        assertEquals(listOf("C1", "Budi"), listOf(nota.customer, nota.namaCustomer))
        assertEquals(listOf(35_000.0, 15_000.0), listOf(nota.grandTotal, nota.kembalian))
        assertEquals(listOf("K1", "K2"), runBlocking { db.jualDao().selectDetailsByNoTrx(nota.noTrx) }.map { it.kodeBarang })
        assertEquals(9.0, runBlocking { db.stockDao().selectByKode("K1") }.single().stok, 0.0)
        // Two stock records are waiting to be sent to the cloud server. The test then waits up to
        // 30 seconds for the test server to count a sync.
        assertEquals(2, runBlocking { bacaDiagnosaPerangkat("CLOUD_VPS") }.stokPending)
        rule.waitUntil(30_000) { server.sinkron.get() > 0 }
        assertTrue(PrinterBerkas.folder().listFiles()!!.any { it.readText().contains("NOTA ${nota.noTrx}") })

        rule.klik("Riwayat")
        rule.tungguTeks(nota.noTrx, substring = true)
    }

    @OptIn(ExperimentalTestApi::class)
    private fun tekan(isian: String, tombol: Key) =
        rule.onNode(hasSetTextAction() and hasText(isian)).run { requestFocus(); performKeyInput { pressKey(tombol) } }

    @Test
    fun twoUnitsOfAnItemChosenInTheUnitSheetAreSoldAndComeBackWhenTheSaleIsVoided() {
        // K1 gets three units. U3 is already sold, and only U1 has its own price.
        runBlocking { db.barangUnitDao().upsert(listOf(
            BarangUnitEntity("U1", "K1", kodeProduksi = "R-1", harga = 25_000.0), BarangUnitEntity("U2", "K1", kodeProduksi = "R-2"),
            BarangUnitEntity("U3", "K1", status = "TERJUAL", kodeProduksi = "R-3"),
        )) }
        buka()
        pindai("K1")
        rule.tungguTeks("Kode Produksi : R-2")
        // The sold unit, R-3, is not offered in the unit sheet.
        assertTrue(rule.onAllNodesWithText("Kode Produksi : R-3").fetchSemanticsNodes().isEmpty())
        rule.klik("Pilih Semua")
        rule.klik("TAMBAH 2 UNIT KE CART")
        rule.ketik("Masukkan uang diterima...", "50000")
        // U1 sells at its own 25,000 and U2 at the item's 20,000, making 45,000. Cash of 50,000
        // leaves change of 5,000.
        rule.tungguTeks("Rp 5.000")
        // the two unit lines push the button below the test window, so it is clicked through its semantics
        rule.onAllNodesWithText("PROSES & CETAK NOTA (F10)").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        rule.tungguTeks("tersimpan", substring = true)
        val nota = runBlocking { db.jualDao().selectRiwayat(0) }.single()
        assertEquals(listOf("U1" to 25_000.0, "U2" to 20_000.0), runBlocking { db.jualDao().selectDetailsByNoTrx(nota.noTrx) }.map { it.unitId to it.harga })
        fun status() = runBlocking { db.barangUnitDao().selectAll() }.map { it.status }
        assertEquals(listOf("TERJUAL", "TERJUAL", "TERJUAL"), status())
        // Returning the stock of the sale puts both sold units back to TERSEDIA. U3 stays TERJUAL.
        runBlocking { PenjualanViewModel(CoroutineScope(Dispatchers.Default)).kembalikanStok(nota.noTrx, 1L) }
        assertEquals(listOf("TERSEDIA", "TERSEDIA", "TERJUAL"), status())
    }

    fun f2SubmitsTheScanFieldAndF4OpensTheCatalogueWithTheManualPriceOfTheSettings() {
        // Turns on manual price and multi-select in STAND_ALONE mode. F2 on the scan field submits
        // K1. F4 opens the catalogue, where the price typed for Topi is the one the cart shows.
        SessionManager.getInstance().apply { manualPrice = true; multiSelect = true; operationMode = "STAND_ALONE" }
        buka()
        rule.ketik(scan, "K1")
        tekan("K1", Key.F2)
        rule.tungguTeks("Kaos")
        tekan(scan, Key.F4)
        rule.klik("Topi")
        rule.ketik("Harga Jual", "12000")
        rule.klik("TAMBAH 1 BARANG KE CART")
        rule.tungguTeks("12.000")
    }

    @Test
    fun theSaleStartsAtTheSessionsLocationAndTheCashierPicksTheLocationAndPaymentMethod() {
        runBlocking { db.lokasiDao().upsert(listOf(LokasiModel("L1", "GD"), LokasiModel("L2", "Tk"))) }
        buka()
        // The location button shows Tk, the table's spelling. The cashier switches it to GD and
        // the payment to TRANSFER.
        rule.klik("Lokasi: Tk")
        rule.klik("GD")
        rule.klik("Bayar: TUNAI")
        rule.klik("TRANSFER")
        pindai("K2")
        rule.ketik("Masukkan uang diterima...", "15000")
        rule.klik("PROSES & CETAK NOTA (F10)")
        rule.tungguTeks("tersimpan", substring = true)
        val nota = runBlocking { db.jualDao().selectRiwayat(0) }.single()
        assertEquals(listOf("GD", "TRANSFER"), listOf(nota.lokasi, nota.metodeBayar))
        // K2 had no stock row, so selling one unit at GD leaves a single row there at −1.
        assertEquals(listOf("GD" to -1.0), runBlocking { db.stockDao().selectByKode("K2") }.map { it.lokasi to it.stok })
    }

    @Test
    fun aCartLineChangesItsQuantityPriceAndDiscountAndIsRemoved() {
        buka()
        pindai("K1")
        // Plus raises the quantity to 2, giving 40,000.
        rule.klik("+")
        rule.tungguTeks("40.000")
        rule.klik("Kaos")
        // Price 15,000 on two units less a 5,000 line discount gives 2 × 15,000 − 5,000 = 25,000.
        rule.ketik("Harga Baris", "15000")
        rule.ketik("Diskon Baris (Rp)", "5000")
        rule.klik("Simpan Baris")
        rule.tungguTeks("−Rp 5.000")
        rule.onNode(hasText("Kaos") and hasText("5.000")).assertExists()
        rule.tungguTeks("Rp 25.000")
        rule.onNodeWithContentDescription("Hapus item").performClick()
        rule.tungguTeks("Keranjang belanja masih kosong")
    }

    @Test
    fun theReceiptPrintsTheLineAndFinalDiscountsSoItsLinesAddUpToItsTotal() {
        buka()
        pindai("K1")
        rule.klik("Kaos")
        // The 20,000 line less a 1,500 line discount and a 500 final discount gives 18,000. Cash
        // of 20,000 leaves change of 2,000.
        rule.ketik("Diskon Baris (Rp)", "1500")
        rule.klik("Simpan Baris")
        rule.tungguTeks("−Rp 1.500")
        rule.ketik("Diskon Akhir", "500")
        rule.ketik("Masukkan uang diterima...", "20000")
        rule.tungguTeks("Rp 2.000")
        // the button may lie below the test window, so it is clicked through its semantics
        rule.onAllNodesWithText("PROSES & CETAK NOTA (F10)").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        rule.tungguTeks("tersimpan", substring = true)
        val nota = PrinterBerkas.folder().listFiles()!!.maxBy { it.name }.readText()
        // On the receipt the line amount, its discount, the final discount and the total follow
        // each other, so they add up in print.
        assertTrue(nota, nota.contains("= 20.000\n  Diskon -1.500\nDISKON -500\nTOTAL 18.000"))
    }

    @Test
    fun aCustomerCodeTypedInAnotherCaseStoresTheCustomersCodeAndRaisesItsBalance() {
        buka()
        pindai("K1")
        // The lower-case code still finds Budi, and the sale stores the customer's own code C1.
        rule.ketik("Kode Customer", "c1")
        rule.tungguTeks("Budi")
        rule.ketik("Masukkan uang diterima...", "5000")
        rule.klik("PROSES & CETAK NOTA (F10)")
        rule.tungguTeks("tersimpan", substring = true)
        assertEquals("C1", runBlocking { db.jualDao().selectRiwayat(0) }.single().customer)
        // Paying 5,000 of 20,000 puts the 15,000 left unpaid on the customer's balance.
        assertEquals(15_000.0, runBlocking { db.customerDao().selectByKode("C1") }!!.saldo)
    }

    @Test
    fun theCustomerIsFoundOrAddedAndAPpobPriceJoinsTheCart() {
        runBlocking {
            db.moPulPricelistDao().upsert(listOf(MoPulPricelistModel("1", "S10", "Pulsa 10.000", "TELKOMSEL", "pulsa", 10_500.0, "s10", "TELKOMSEL")))
        }
        buka()
        rule.klik("Cari Customer")
        rule.klik("Budi")
        // Once Budi is picked, the default customer's name is gone.
        rule.waitUntil(30_000) { rule.onAllNodesWithText("PELANGGAN UMUM").fetchSemanticsNodes().isEmpty() }

        rule.klik("Customer Baru")
        rule.ketik("Kode", "C9")
        rule.ketik("Nama", "Cici")
        rule.klik("Simpan")
        // The new customer is saved to the database before returning to the sale.
        rule.waitUntil(30_000) { runBlocking { db.customerDao().selectByKode("C9") }?.nama == "Cici" }
        rule.klik("Kembali")

        // The PPOB price S10 joins the cart under its operator and name at 10,500.
        rule.klik("Harga PPOB")
        rule.klik("S10")
        rule.tungguTeks("TELKOMSEL Pulsa 10.000")
        rule.tungguTeks("10.500")
    }
}
