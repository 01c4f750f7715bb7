/*
 * Tests the purchase workspace, with the screen driven by keys and labels and PembelianViewModel
 * driven directly. The checks reach the purchase head, stock, batch, unit, supplier and courier
 * balances, and the label printer. The constructor stores company P1, registers the file printer
 * as the barcode printer and seeds item K1 (cost 9,000, opening stock 2 at TK) and supplier S1, so
 * every test starts from the same catalogue. Shortcut keys go to the focused barcode field through
 * tombol and ctrl. The file and picture choosers are replaced through pilihXlsx and pilihGambar,
 * and view-model tests join the children of their own Job before reading results.
 */
package snr.keikopos.feature.transaksi

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.withKeyDown
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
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
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.feature.master.MasterFullScreenBinding
import snr.keikopos.feature.master.isian
import snr.keikopos.feature.master.ketik
import snr.keikopos.feature.master.klik
import snr.keikopos.feature.master.masukMasterUji
import snr.keikopos.feature.master.tekanEnter
import snr.keikopos.feature.transaksi.expedisi.ExpedisiState
import snr.keikopos.feature.transaksi.pembelian.PembelianScreen
import snr.keikopos.feature.transaksi.pembelian.PembelianViewModel
import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel
import snr.keikopos.hardware.PrinterBerkas
import snr.keikopos.models.BarangModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.siapkanFolderUji
import snr.keikopos.tungguTeks

/** The purchase workspace from its screen through its view model to BeliHead, BeliDetail, Stock and the printer. */
class PembelianTest {
    @get:Rule
    val rule = AturanUji()

    init {
        siapkanFolderUji()
        AppSettingService().tenantAktif = "uji-${System.nanoTime()}@toko.id"
        masukMasterUji()
        SessionManager.instance.saveCurrentPerusahaan(PerusahaanEntity("P1"))
        PrinterBerkas.daftarkan()
        // With the file printer named as the barcode printer, labels land as files under
        // PrinterBerkas.folder(), where the tests can read them.
        SessionManager.instance.barcodePrinterName = PrinterBerkas.NAMA
        runBlocking {
            BarangRepository().saveBarang(BarangModel("B1", "K1", "Kaos", hpp = 9_000.0, harga = 20_000.0))
            // The opening stock of 2 at TK feeds the averaged-cost check in the first test.
            BarangRepository().updateStockAwal("K1", "TK", 2.0)
            DatabaseHelper.getDatabase().supplierDao().upsert(SupplierModel("S-1", "S1", "Sumber Jaya"))
        }
    }

    private val db get() = DatabaseHelper.getDatabase()
    private val barcode = "Kode / Barcode (F5)"
    private fun saldoSupplier() = runBlocking { db.supplierDao().selectByKode("S1") }!!.saldo!!

    @OptIn(ExperimentalTestApi::class)
    private fun tombol(key: Key) = rule.isian(barcode).run { requestFocus(); performKeyInput { pressKey(key) } }

    @Test
    fun aPurchaseOnCreditWithItsSupplierIsSavedWithItsStockCostAndDebtAndItsLabelsPrint() {
        rule.setContent { App(MasterFullScreenBinding("pembelian") { PembelianScreen(it) }) }
        rule.tungguTeks("Faktur Pembelian")
        // F4 opens the supplier picker.
        tombol(Key.F4)
        rule.klik("Sumber Jaya")
        rule.tungguTeks("Sumber Jaya (S1)")
        rule.ketik(barcode, "K1")
        rule.isian(barcode).tekanEnter()
        rule.tungguTeks("Kaos")
        // Replaces the quantity rather than appending to it, so the quantity is exactly 5.
        rule.isian("Qty").performTextReplacement("5")
        rule.ketik("Disc 1 %", "10")
        rule.klik("+ Tambah")
        // 5 × 9,000 = 45,000, less 10%, gives a line total of 40,500.
        rule.tungguTeks("40.500", substring = true)
        rule.onAllNodesWithText("Kaos").onFirst().performClick()
        rule.klik("Barcode")
        rule.tungguTeks("Label K1 dicetak")
        // Splitting on the label text gives six parts when the text appears five times: one label
        // for each of the five pieces.
        assertTrue(PrinterBerkas.folder().listFiles()!!.any { it.readText().split("K1\nKaos").size == 6 })

        rule.ketik("Bayar Tunai (Rp)", "10.000")
        // F10 saves the invoice.
        tombol(Key.F10)
        rule.tungguTeks("tersimpan", substring = true)
        val faktur = runBlocking { db.beliDao().selectRiwayat() }.single()
        assertEquals(listOf("S1", "Sumber Jaya"), listOf(faktur.supplier, faktur.namaSupplier))
        // Of the 40,500, the 10,000 paid in cash leaves 30,500 unpaid on the invoice.
        assertEquals(listOf(40_500.0, 30_500.0), listOf(faktur.total, faktur.sisaFaktur))
        val stok = runBlocking { db.stockDao().selectByKode("K1") }.single()
        // Stock is 2 + 5 = 7; the average cost is (2 × 9,000 + 40,500) / 7 = 58,500 / 7 ≈
        // 8,357.14; the last cost is 40,500 / 5 = 8,100.
        assertEquals(listOf(7.0, (2 * 9_000.0 + 40_500) / 7, 8_100.0), listOf(stok.stok, stok.hpp, stok.lastHpp))
        // The unpaid 30,500 becomes the supplier's debt.
        assertEquals(30_500.0, saldoSupplier(), 0.0)
        // F2 opens the purchase history, which lists the new invoice.
        tombol(Key.F2)
        rule.tungguTeks("Riwayat Pembelian")
        rule.tungguTeks(faktur.noTrx!!, substring = true)
    }

    @OptIn(ExperimentalTestApi::class)
    private fun ctrl(key: Key) = rule.isian(barcode).run { requestFocus(); performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(key) } } }

    @Test
    fun anAmountTypedDigitByDigitIntoBayarTunaiIsTheAmountTyped() {
        rule.setContent { App(MasterFullScreenBinding("pembelian") { PembelianScreen(it) }) }
        // the field shows the view model's tunai, formatted again at each key
        "60650".forEach { rule.isian("Bayar Tunai (Rp)").performTextInput(it.toString()) }
        rule.tungguTeks("60.650")
    }

    @Test
    fun theCalculatorsSetTheHppAndTheBatchAndVariantOfALineAreKept() {
        rule.setContent { App(MasterFullScreenBinding("pembelian") { PembelianScreen(it) }) }
        tombol(Key.F4)
        rule.klik("Sumber Jaya")
        rule.ketik(barcode, "K1")
        rule.isian(barcode).tekanEnter()
        rule.tungguTeks("Kaos")
        // Ctrl+H opens the cost calculator.
        ctrl(Key.H)
        rule.ketik("Total Harga Nota", "120000")
        rule.ketik("Qty Nota", "2")
        rule.ketik("Isi 1 satuan nota = … PCS", "12")
        // 120,000 / (2 × 12) = 5,000 per piece.
        rule.tungguTeks("Harga per PCS: 5.000")
        rule.klik("Pakai Harga")
        rule.tungguTeks("5.000")
        rule.onNodeWithContentDescription("PPN Calculator").performClick()
        rule.ketik("Harga termasuk PPN", "111000")
        // 111,000 / 1.11 = 100,000, net of 11% VAT.
        rule.tungguTeks("Harga Netto (PPN 11%): 100.000")
        // This price replaces the 5,000, so the line costs 100,000.
        rule.klik("Pakai Harga")
        rule.klik("+ Tambah")
        rule.onAllNodesWithText("Kaos").onFirst().performClick()
        // Ctrl+B opens the batch form for the selected line.
        ctrl(Key.B)
        rule.ketik("No. Batch", "BT-1")
        rule.ketik("Tgl Expired (yyyy-MM-dd)", "2027-01-31")
        rule.klik("Simpan Batch")
        rule.klik("Varian")
        rule.tungguTeks("Varian Barang: K1")
        rule.tungguTeks("Belum ada varian.")
        rule.onNodeWithContentDescription("Tutup").performClick()
        // Waits for the variant dialog to close, so F10 reaches the barcode field.
        rule.waitUntil(30_000) { rule.onAllNodesWithText("Varian Barang: K1").fetchSemanticsNodes().isEmpty() }
        tombol(Key.F10)
        rule.tungguTeks("tersimpan", substring = true)
        val batch = runBlocking { db.batchStockDao().selectByKodeBarang("K1") }.single()
        // The batch holds the line's quantity of 1 at location TK, with the VAT-net price as its
        // cost.
        assertEquals(listOf("BT-1", "TK", "2027-01-31", 1.0, 100_000.0), listOf(batch.noBatch, batch.lokasi, batch.tglExpired, batch.stok, batch.hpp))
    }

    private fun tambahUnit(barcode: String, harga: String) {
        rule.klik("Tambah Unit")
        rule.ketik("Barcode Unit", barcode)
        rule.ketik("Harga Unit", harga)
        rule.klik("Simpan Unit")
        // Waits for the unit to be listed before the next one is added.
        rule.tungguTeks(barcode, substring = true)
    }

    @Test
    fun theUnitsOfALineAreAddedEditedAndDeletedAndSavedWithTheInvoiceNumber() {
        rule.setContent { App(MasterFullScreenBinding("pembelian") { PembelianScreen(it) }) }
        tombol(Key.F4)
        rule.klik("Sumber Jaya")
        rule.ketik(barcode, "K1")
        rule.isian(barcode).tekanEnter()
        rule.tungguTeks("Kaos")
        rule.klik("+ Tambah")
        rule.onAllNodesWithText("Kaos").onFirst().performClick()
        // Clicked through the OnClick semantics action directly.
        rule.onNodeWithText("Unit/Roll").performSemanticsAction(SemanticsActions.OnClick)
        rule.tungguTeks("Kelola Unit per Item: K1 Kaos")
        tambahUnit("U-001", "25000")
        tambahUnit("U-002", "26000")
        // The edit lands on U-001, as the assertion on KP-9 shows.
        rule.klik("Ubah Unit")
        rule.ketik("Kode Produksi", "KP-9")
        rule.klik("Simpan Unit")
        rule.tungguTeks("KP-9", substring = true)
        // Index 1 is the second unit's delete button, the one for U-002.
        rule.onAllNodesWithText("Hapus Unit")[1].performClick()
        rule.klik("Ya, Hapus")
        rule.waitUntil(30_000) { rule.onAllNodesWithText("U-002", substring = true).fetchSemanticsNodes().isEmpty() }
        rule.klik("Tutup")
        tombol(Key.F10)
        rule.tungguTeks("tersimpan", substring = true)
        val faktur = runBlocking { db.beliDao().selectRiwayat() }.single()
        val unit = runBlocking { db.barangUnitDao().selectAll() }.single()
        // The remaining unit keeps its edit, its price and location TK, and carries the saved
        // invoice's number.
        assertEquals(listOf("U-001", "K1", "KP-9", 25_000.0, "TK", faktur.noTrx), listOf(unit.barcode, unit.kodeBarang, unit.kodeProduksi, unit.harga, unit.lokasi, unit.noTrxBeli))
    }

    @Test
    fun f7ImportsTheInvoiceLinesOfAnXlsxAndListsTheUnknownCodes() {
        val f = java.io.File.createTempFile("faktur", ".xlsx")
        org.apache.poi.xssf.usermodel.XSSFWorkbook().use { wb ->
            val sheet = wb.createSheet("Faktur")
            // A header row, then known code K1 and unknown code X9.
            listOf(listOf("Kode", "Qty", "Satuan", "HPP", "Disc 1", "Disc 2"), listOf("K1", 3, "PCS", 8000, 10, 0), listOf("X9", 2, "PCS", 5000, 0, 0))
                .forEachIndexed { i, sel -> val r = sheet.createRow(i); sel.forEachIndexed { j, v -> if (v is Number) r.createCell(j).setCellValue(v.toDouble()) else r.createCell(j).setCellValue(v.toString()) } }
            f.outputStream().use { wb.write(it) }
        }
        // Replaces the file chooser, so F7 reads this file.
        PembelianViewModel.pilihXlsx = { f.path }
        rule.setContent { App(MasterFullScreenBinding("pembelian") { PembelianScreen(it) }) }
        rule.tungguTeks("Faktur Pembelian")
        tombol(Key.F7)
        rule.tungguTeks("1 baris faktur belum ditemukan")
        rule.tungguTeks("X9 (qty 2)")
        // K1 gives 3 × 8,000 = 24,000, less 10%, so 21,600 goes into the cart.
        rule.tungguTeks("21.600", substring = true)
        // ✕ closes the list of codes that were not found.
        rule.klik("✕")
        rule.waitUntil(30_000) { rule.onAllNodesWithText("X9 (qty 2)").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun f8ExportsTheUnitsTemplateAndImportUnitReadsItBackIntoTheLine() {
        rule.setContent { App(MasterFullScreenBinding("pembelian") { PembelianScreen(it) }) }
        tombol(Key.F4)
        rule.klik("Sumber Jaya")
        rule.ketik(barcode, "K1")
        rule.isian(barcode).tekanEnter()
        rule.tungguTeks("Kaos")
        rule.klik("+ Tambah")
        rule.onAllNodesWithText("Kaos").onFirst().performClick()
        tombol(Key.F8)
        rule.tungguTeks("Template tersimpan", substring = true)
        // F8 writes the template under the data folder's export folder, named after the item code.
        val f = java.io.File(java.io.File(snr.keikopos.folderData(), "export"), "Template-Unit-K1.xlsx")
        org.apache.poi.ss.usermodel.WorkbookFactory.create(f).use { wb ->
            val sheet = wb.getSheetAt(0)
            // The first row holds the item code after its label, and the second row starts the
            // column headers with Barcode.
            assertEquals(listOf("Kode Barang", "K1", "Barcode"), listOf(sheet.getRow(0).getCell(0).stringCellValue, sheet.getRow(0).getCell(1).stringCellValue, sheet.getRow(1).getCell(0).stringCellValue))
            // Unit rows start at row index 2, with the barcode in column 0 and "30" as text in
            // column 2, which is read back as stock 30.
            listOf("R-1", "R-2").forEachIndexed { i, b -> sheet.createRow(i + 2).run { createCell(0).setCellValue(b); createCell(2).setCellValue("30") } }
            // The filled sheet is written to a new temp file, and the chooser is pointed at that
            // file.
            val isi = java.io.File.createTempFile("unit", ".xlsx")
            isi.outputStream().use { wb.write(it) }
            PembelianViewModel.pilihXlsx = { isi.path }
        }
        rule.klik("Import Unit")
        rule.klik("PILIH FILE EXCEL (.xlsx)")
        rule.tungguTeks("2 unit masuk ke K1")
        tombol(Key.F10)
        rule.tungguTeks("tersimpan", substring = true)
        assertEquals(listOf("R-1" to 30.0, "R-2" to 30.0), runBlocking { db.barangUnitDao().selectAll() }.map { it.barcode to it.stok }.sortedBy { it.first })
    }

    /** A PNG whose tEXt chunk "faktur" holds [teks], put in before its IEND chunk. */
    private fun pngFaktur(teks: String): java.io.File {
        // A 4×4 image of type TYPE_INT_RGB, encoded as PNG.
        val png = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(4, 4, 1), "png", it) }.toByteArray()
        // The chunk type, the keyword, a zero separator and the text in Latin-1, in the order a
        // PNG tEXt chunk lays them out.
        val isi = "tEXt".toByteArray() + "faktur".toByteArray() + byteArrayOf(0) + teks.toByteArray(Charsets.ISO_8859_1)
        // A PNG chunk's CRC covers its type and data, which together are all of isi.
        val crc = java.util.zip.CRC32().apply { update(isi) }.value
        // The chunk's length field excludes the four type bytes, hence isi.size - 4.
        val potong = java.nio.ByteBuffer.allocate(8 + isi.size + 4).putInt(isi.size - 4).put(isi).putInt(crc.toInt()).array()
        // The last 12 bytes of a PNG are its IEND chunk, so the new chunk goes in just before
        // them.
        return java.io.File.createTempFile("faktur", ".png").apply { writeBytes(png.copyOfRange(0, png.size - 12) + potong + png.copyOfRange(png.size - 12, png.size)) }
    }

    @Test
    fun f6SendsTheInvoicePicturesToTheOcrProviderAndItsKnownLinesJoinTheCart() {
        val ocr = snr.keikopos.services.ServerOcr()
        // The local OCR server's address becomes the base URL the view model calls.
        SessionManager.instance.ocrBaseUrl = ocr.alamat
        // Two lines of code;qty;unit;price, where K1 is known and X7 is not.
        PembelianViewModel.pilihGambar = { listOf(pngFaktur("K1;4;PCS;7000\nX7;1;PCS;100")) }
        rule.setContent { App(MasterFullScreenBinding("pembelian") { PembelianScreen(it) }) }
        rule.tungguTeks("Faktur Pembelian")
        tombol(Key.F6)
        rule.tungguTeks("Scan faktur: 1 baris masuk keranjang, 1 belum ditemukan")
        rule.tungguTeks("X7 (qty 1)")
        // K1 gives 4 × 7,000 = 28,000 in the cart.
        rule.tungguTeks("28.000", substring = true)
        ocr.stop()
    }

    @Test
    fun f6WithNoOcrAddressShowsTheOcrError() {
        // With no address set, F6 fails and shows its error.
        SessionManager.instance.ocrBaseUrl = ""
        PembelianViewModel.pilihGambar = { listOf(pngFaktur("K1;4;PCS;7000")) }
        rule.setContent { App(MasterFullScreenBinding("pembelian") { PembelianScreen(it) }) }
        rule.tungguTeks("Faktur Pembelian")
        tombol(Key.F6)
        rule.tungguTeks("OCR gagal: ", substring = true)
    }

    @Test
    fun theFileChoosersOpenOffTheUiThread() = runBlocking {
        // A thread-safe list, because the choosers may run on other threads.
        val dipanggil = java.util.concurrent.CopyOnWriteArrayList<Thread>()
        PembelianViewModel.pilihXlsx = { dipanggil += Thread.currentThread(); null }
        PembelianViewModel.pilihGambar = { dipanggil += Thread.currentThread(); emptyList() }
        // The runBlocking context plus a new Job, so the view model's launches become children
        // that can be joined and cancelled together.
        val scope = CoroutineScope(coroutineContext + Job())
        val vm = PembelianViewModel(scope)
        vm.onOpenExcelImport(); vm.onOpenOcr(); vm.imporUnitDariBerkas()
        scope.coroutineContext[Job]!!.children.toList().joinAll()
        // All three choosers must have run on a thread other than the test's own.
        assertEquals(3, dipanggil.count { it != Thread.currentThread() })
        scope.coroutineContext[Job]!!.cancel()
    }

    @Test
    fun escapeCancelsTheLineBeingEditedBeforeTheInvoice() {
        rule.setContent { App(MasterFullScreenBinding("pembelian") { PembelianScreen(it) }) }
        rule.ketik(barcode, "K1")
        rule.isian(barcode).tekanEnter()
        rule.tungguTeks("Kaos")
        rule.klik("+ Tambah")
        rule.onAllNodesWithText("Kaos").onFirst().performClick()
        rule.klik("Ubah")
        rule.tungguTeks("UBAH BARIS #1")
        // The first Escape only leaves edit mode; the line stays, still at 9,000.
        tombol(Key.Escape)
        rule.waitUntil(30_000) { rule.onAllNodesWithText("UBAH BARIS #1").fetchSemanticsNodes().isEmpty() }
        rule.tungguTeks("9.000", substring = true)
        // The second Escape clears the invoice.
        tombol(Key.Escape)
        rule.tungguTeks("Belum ada item", substring = true)
    }

    @Test
    fun ppnFollowsItsTypeForAPkpCompanyAndTheFreightOnSupplierDebtJoinsTheTotal() {
        SessionManager.instance.saveCurrentPerusahaan(PerusahaanEntity("P1", pkp = 1))
        // Unconfined runs launched work at once on the calling thread, so results can be read
        // right after each call.
        val vm = PembelianViewModel(CoroutineScope(Dispatchers.Unconfined))
        vm.cartItems = listOf(snr.keikopos.models.BeliDetailModel("1", "K1", qty = 1.0, hpp = 111_000.0, subDiscount = 0.0, subTotal = 111_000.0))
        vm.onTipePpnChange("INCLUDED")
        // INCLUDED takes the VAT out of the 111,000: the base is 100,000, the VAT is 11,000, and
        // the total stays 111,000.
        assertEquals(listOf(100_000.0, 11_000.0, 111_000.0), listOf(vm.dpp, vm.ppnAmount, vm.grandTotal).map { Math.round(it).toDouble() })
        vm.onTipePpnChange("EXCLUDED")
        vm.onBiayaPerolehanChange(5_000.0)
        vm.onTipeBiayaPerolehanChange("HUTANG_SUPPLIER")
        // EXCLUDED adds 11% on top, 111,000 + 12,210 = 123,210, and freight owed to the supplier
        // adds 5,000 to make 128,210.
        assertEquals(128_210.0, vm.grandTotal, 0.001)
        vm.onTipeBiayaPerolehanChange("HUTANG_EXPEDISI")
        vm.onTunaiChange(200_000.0)
        // Freight owed to the courier leaves the invoice total at 123,210, and paying 200,000
        // leaves sisa at 0 rather than a negative amount.
        assertEquals(listOf(123_210.0, 0.0), listOf(vm.grandTotal, vm.sisa))
        vm.onSimpan()
        // The save stops with this message because no supplier was picked.
        assertEquals("Supplier belum dipilih", vm.pesan)
    }

    @Test
    fun anExpeditionIsAddedOrFoundAndTheFreightOwedToItJoinsItsBalance() = runBlocking {
        val scope = CoroutineScope(coroutineContext + Job())
        val vm = PembelianViewModel(scope)
        vm.onTambahExpedisiBaru()
        // Surrounding spaces are trimmed, and the new courier becomes the selected one.
        vm.tambahExpedisi(" JNE ")
        assertEquals("JNE", vm.expedisiTerpilih?.nama)
        vm.onTambahExpedisiBaru()
        vm.tambahExpedisi("JNE")
        // The same name a second time is refused.
        assertEquals("Expedisi \"JNE\" sudah terdaftar.", vm.pesan)
        vm.onOpenFindExpedisi()
        vm.onExpedisiSelected(vm.listExpedisi.single().id)
        vm.pilihSupplier(SupplierModel("S-1", "S1", "Sumber Jaya"))
        vm.pilihBarang(BarangRepository().getVBarangByKode("K1")!!)
        vm.onAddItem()
        vm.onBiayaPerolehanChange(5_000.0)
        vm.onTipeBiayaPerolehanChange("HUTANG_EXPEDISI")
        vm.onSimpan()
        // Waits for the save's launched work before reading the courier balances.
        scope.coroutineContext[Job]!!.children.toList().joinAll()
        val state = ExpedisiState(scope)
        state.loadData()
        // The 5,000 freight owed shows as -5,000, a debt to the courier.
        assertEquals(-5_000.0, state.saldoPerExpedisi.value.values.single(), 0.0)
        scope.coroutineContext[Job]!!.cancel()
    }

    @Test
    fun aPurchaseThenASaleAtTheSessionsLocationMoveOneStockRow() = runBlocking {
        db.lokasiDao().upsert(listOf(LokasiModel("L1", "Tk")))
        BarangRepository().saveBarang(BarangModel("B2", "K2", "Topi", hpp = 5_000.0, harga = 8_000.0))
        val topi = BarangRepository().getVBarangByKode("K2")!!
        val scope = CoroutineScope(coroutineContext + Job())
        // Joins whatever the view models have launched so far, so each step sees the writes of the
        // step before.
        suspend fun tunggu() = scope.coroutineContext[Job]!!.children.toList().joinAll()
        val beli = PembelianViewModel(scope)
        // Lets the new view model finish its start-up loads before it is used.
        tunggu()
        beli.pilihSupplier(SupplierModel("S-1", "S1", "Sumber Jaya"))
        beli.pilihBarang(topi)
        beli.onAddItem()
        beli.onSimpan()
        tunggu()
        val jual = PenjualanViewModel(scope)
        tunggu()
        jual.tambahBarang(topi)
        jual.onCashInputChange("8000")
        jual.onSimpanDanCetak()
        tunggu()
        // The purchase and the sale both land in one stock row at location Tk, and that row ends
        // at 0.
        assertEquals(listOf("Tk" to 0.0), db.stockDao().selectByKode("K2").map { it.lokasi to it.stok })
        scope.coroutineContext[Job]!!.cancel()
    }
}
