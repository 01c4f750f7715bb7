/*
 * Tests the purchase order built from stock per supplier. The init block registers a file-writing
 * printer and selects it, then seeds one supplier with two items. B01 has stock rows at TK, GD and
 * Tk; B02 has 10 at TK; today's sales take 10, 3 and 1 of B01 from those three locations. The
 * first test works the PO screen through the sidebar: printing, Excel export, preview and
 * clearing. The second test drives StokPerSupplierController directly, covering sorting,
 * per-location orders, the PO list, the period and a stock opname with its journal.
 */
package snr.keikopos.feature.laporan

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.akuntansi.jurnal.idHarianJurnal
import snr.keikopos.feature.laporan.stock.ui.StokPerSupplierController
import snr.keikopos.feature.laporan.stock.ui.StokUrut
import snr.keikopos.feature.master.klik
import snr.keikopos.feature.master.masukMasterUji
import snr.keikopos.feature.masukPengguna
import snr.keikopos.folderData
import snr.keikopos.hardware.PrinterBerkas
import snr.keikopos.models.SupplierModel
import snr.keikopos.siapkanFolderUji
import snr.keikopos.tungguTeks

/** The purchase order by stock per supplier, over the items, stock and sales stored. */
class PurchaseOrderTest {
    @get:Rule
    val rule = AturanUji()

    init {
        siapkanFolderUji()
        AppSettingService().tenantAktif = "uji-${System.nanoTime()}@toko.id"
        masukMasterUji()
        PrinterBerkas.daftarkan()
        // Printing goes to the PrinterBerkas printer, whose output files the first test reads
        // back.
        AppSettingService().printerName = PrinterBerkas.NAMA
        runBlocking {
            val db = DatabaseHelper.getDatabase()
            db.supplierDao().upsert(SupplierModel("S01", "S01", "PT Maju"))
            db.barangDao().upsert(BarangEntity("B01", "B01", "Sabun", satuan = "PCS", hpp = 4000.0, supplier = "S01"))
            db.barangDao().upsert(BarangEntity("B02", "B02", "Sikat", satuan = "PCS", hpp = 1000.0, supplier = "S01"))
            // "TK" and "Tk" are separate stock rows that differ only in letter case. Rows without
            // a stok argument start at the entity's default.
            db.stockDao().upsert(listOf(StockEntity("B01_TK", "B01", "TK", stok = 2.0), StockEntity("B01_GD", "B01", "GD"), StockEntity("B01_Tk", "B01", "Tk"), StockEntity("B02_TK", "B02", "TK", stok = 10.0)))
            db.jualDao().upsertHead(JualHeadEntity("J1", "PJ001", LocalDate.now().toString()))
            // The three sale lines put B01's sales at 10 at TK, 3 at GD and 1 at Tk, all dated
            // today.
            db.jualDao().upsertDetails(listOf(
                JualDetailEntity("PJ001", "B01", "Sabun", 10.0, lokasi = "TK", id = "D1"), JualDetailEntity("PJ001", "B01", "Sabun", 3.0, lokasi = "GD", id = "D2"),
                JualDetailEntity("PJ001", "B01", "Sabun", 1.0, lokasi = "Tk", id = "D3"),
            ))
        }
    }

    @Test
    fun aPurchaseOrderIsMadeFromTheStockNeedsThenPrintedAndSavedAsExcel() {
        runBlocking {
            DatabaseHelper.getDatabase().hakAksesDao().upsert(listOf(HakAksesEntity("H-ADMIN", "ADMIN", "Pembelian")))
            masukPengguna(SessionManager.getInstance(), "Admin", "1234", false)
        }
        rule.setContent { App(MainScreen()) }
        rule.klik("Transaksi")
        rule.klik("Purchase Order")
        rule.tungguTeks("Sikat")
        // Sikat, with 10 in stock and none sold, has order 0. After the first toggle is clicked
        // the test waits for Sikat to leave the list, so Tambah Semua only picks up B01's three
        // rows.
        rule.onAllNodes(isToggleable()).onFirst().performClick()
        rule.waitUntil(30_000) { rule.onAllNodesWithText("Sikat").fetchSemanticsNodes().isEmpty() }
        rule.klik("Tambah Semua")
        // the item is in the PO for three locations, two of them told apart only by case
        rule.tungguTeks("Rp 48.000")
        // Deleting the first PO row leaves two of the three.
        rule.onAllNodesWithContentDescription("Hapus item PO").onFirst().performClick()
        rule.tungguTeks("2 item order")
        rule.klik("Cetak")
        rule.tungguTeks("PO dicetak")
        // The file printer wrote at least one file, and one of them must hold both the PO heading
        // and the item's code with its name.
        assertTrue(PrinterBerkas.folder().listFiles()!!.any { it.readText().contains("PURCHASE ORDER") && it.readText().contains("B01 Sabun") })
        rule.klik("Excel")
        rule.tungguTeks("Excel disimpan", substring = true)
        // single() requires exactly one file in the export folder.
        val berkas = File(folderData(), "export").listFiles()!!.single()
        // Row 1, cell 0 of the first sheet holds the first item's code.
        XSSFWorkbook(berkas).use { assertEquals("B01", it.getSheetAt(0).getRow(1).getCell(0).stringCellValue) }
        rule.klik("Tampilkan")
        rule.tungguTeks("Pratinjau PO")
        rule.klik("OK")
        rule.klik("Kosongkan")
        rule.tungguTeks("Belum ada item PO.")
    }

    @Test
    fun ordersFollowTheirDraftSortAndLocationAndAnOpnameSetsTheStock() = runBlocking {
        val c = StokPerSupplierController(CoroutineScope(Dispatchers.Default))
        c.muat().join()
        c.urutkan(StokUrut.ORDER)
        // The orders agree with sold less stock at each location: TK 10 − 2 = 8, GD 3, Tk 1, and
        // Sikat 0. The first ORDER sort is ascending.
        assertEquals(listOf(0.0, 1.0, 3.0, 8.0), c.state.displayRows.map { it.order })
        // Sorting by ORDER a second time reverses the direction.
        c.urutkan(StokUrut.ORDER)
        assertEquals(listOf(8.0, 3.0, 1.0, 0.0), c.state.displayRows.map { it.order })
        val tk = c.state.rows.single { it.kode == "B01" && it.lokasi == "TK" }
        val gd = c.state.rows.single { it.kode == "B01" && it.lokasi == "GD" }
        // a typed order is the item's at that location only
        c.editOrder(tk.kunci, "5")
        // The typed 5 replaces TK's computed 8; GD keeps its own 3.
        c.tambahKePo(tk)
        c.tambahKePo(gd)
        assertEquals(listOf(5.0, 3.0), c.state.poItems.map { it.qty })
        // PO items are keyed by the item id, "|", and the location.
        c.ubahQtyPo(tk.idBarang + "|TK", 7.0)
        c.hapusPo(gd.idBarang + "|GD")
        assertEquals(listOf("TK" to 7.0), c.state.poItems.map { it.lokasi to it.qty })
        // No sales fall inside the 2020 period, so no row needs an order.
        c.setPeriode("2020-01-01", "2020-01-31").join()
        assertTrue(c.state.rows.none { it.perluOrder })
        // The opname raises TK's stock from 2 to 9, and join waits for that write.
        c.opname("B01", "TK", 9.0).join()
        assertEquals(9.0, DatabaseHelper.getDatabase().stockDao().selectByKode("B01").single { it.lokasi == "TK" }.stok, 0.0)
        // 7 more at a cost of 4 000: inventory debited, the adjustment credited, under the day's OPNAME id
        val id = idHarianJurnal(LocalDate.now().toString(), "OPNAME", 0, "K1")
        // The opname journal refers to the stock row as kode|lokasi.
        assertEquals(listOf(id), DatabaseHelper.getDatabase().jurnalHeadDao().selectByRefId("B01|TK").map { it.id })
        // Each account is read as debit minus credit: +28 000 on one account and −28 000 on the
        // other balance out.
        assertEquals(listOf("1111031007" to 28_000.0, "5511011009" to -28_000.0),
            DatabaseHelper.getDatabase().jurnalDetailDao().selectByJurnalId(id).map { it.kodeAkun to it.debit - it.kredit })
    }
}
