/*
 * Drives SpkScreen for a fresh tenant and checks the outcome in the database. The long test plans
 * a KAOS variant, adds a KP-7 unit at a hand-over price, starts the SPK, books overhead and
 * finishes it. It then checks stock, the plan's variant, a following sale and that every journal
 * balances. Other tests cancel an SPK and print a TITIP note to PrinterBerkas. Row actions open
 * through menu(), and because saving completes after the click, most steps poll a DAO with
 * waitUntil.
 */
package snr.keikopos.feature.produksi

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.dao.upsertJualDetailsWithTriggers
import snr.keikopos.db.entities.BillOfMaterialsEntity
import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.master.MasterFullScreenBinding
import snr.keikopos.feature.master.isian
import snr.keikopos.feature.master.ketik
import snr.keikopos.feature.master.klik
import snr.keikopos.feature.master.masukMasterUji
import snr.keikopos.feature.sections.home_android.KonteksMenu
import snr.keikopos.feature.sections.home_android.entriSidebarKatalog
import snr.keikopos.hardware.PrinterBerkas
import snr.keikopos.models.LokasiModel
import snr.keikopos.siapkanFolderUji
import snr.keikopos.tungguTeks

/** The SPK screen through its row menu, its actions and the journal helper to the database. */
@OptIn(ExperimentalTestApi::class)
class SpkTest {
    @get:Rule
    val rule = AturanUji()

    init {
        siapkanFolderUji()
        AppSettingService().tenantAktif = "uji-${System.nanoTime()}@toko.id"
        masukMasterUji()
    }

    private val db get() = DatabaseHelper.getDatabase()

    private fun buka() = rule.setContent { App(MasterFullScreenBinding("spk") { SpkScreen(it) }) }

    /**
     * Waits for the row, clicks the button whose content description is "Aksi SPK <no>", then
     * picks the named action from its menu.
     */
    private fun menu(noSpk: String, aksi: String) {
        rule.tungguTeks(noSpk)
        rule.onNodeWithContentDescription("Aksi SPK $noSpk").performClick()
        rule.klik(aksi)
    }

    private fun spk(noSpk: String) = runBlocking { db.productionOrderDao().selectByNoSpk(noSpk)!! }

    @Test
    fun anSpkIsMadeStartedAndFinishedWithItsJournals() {
        // Filtering the Transaksi catalogue to "SPK" must yield exactly one entry titled SPK.
        assertEquals(listOf("SPK"), entriSidebarKatalog(NavigationItem.Transaksi, KonteksMenu(null, 1), { it == "SPK" }, ProductionLabels.get(null)).map { it.judul })
        runBlocking {
            // With 2 KAIN per KAOS and 10 planned, starting uses 20 KAIN. Stock falls 100 → 80,
            // and PRD-START totals 20 × 10 000 = 200 000.
            db.billOfMaterialsDao().upsert(BillOfMaterialsEntity("B1", "KAOS", "KAIN", 2.0))
            // the session's TK as the Lokasi table spells it
            db.lokasiDao().upsert(listOf(LokasiModel("L1", "Tk")))
            db.stockDao().upsert(StockEntity("KAIN_TK", "KAIN", "Tk", stok = 100.0, hpp = 10_000.0))
            db.barangDao().upsert(BarangEntity("B-KAOS", "KAOS", "Kaos Polos"))
            db.barangVarianDao().upsert(BarangVarianEntity("V1", "KAOS", nilai1 = "Merah"))
            db.barangUnitDao().upsert(listOf(BarangUnitEntity("U1", "BENANG", kodeProduksi = "KP-7", stok = 3.0)))
        }
        buka()
        rule.klik("SPK Baru")
        rule.ketik("No. SPK (kosong: otomatis)", "SPK-1")
        rule.klik("Plan Produk")
        rule.isian("Kode Produk (F5 cari)").run { requestFocus(); performKeyInput { pressKey(Key.F5) } }
        rule.klik("KAOS  Kaos Polos")
        rule.klik("Merah")
        rule.ketik("Qty Rencana", "10")
        rule.klik("Tambah Plan")
        rule.tungguTeks("KAOS (V1) × 10")
        rule.klik("Simpan")
        // The saved location must be spelled "Tk" as in the Lokasi table, not "TK".
        rule.waitUntil(30_000) { runBlocking { db.productionOrderDao().selectByNoSpk("SPK-1") }?.lokasi == "Tk" }
        menu("SPK-1", "Kelola bahan / roll")
        rule.ketik("Kode Bahan", "BENANG")
        rule.ketik("Qty Bahan", "3")
        rule.klik("Tambah Bahan")
        // the unit sheet in its hand-over price mode: 3 of the unit at 1 500 each
        rule.klik("Kode Produksi : KP-7")
        rule.ketik("Harga Serah / satuan", "1500")
        rule.tungguTeks("Nilai serah", substring = true)
        rule.klik("TAMBAH 1 UNIT KE CART")
        rule.tungguTeks("BENANG × 3")
        // The cart shows the hand-over value 3 × 1 500 = 4 500.
        rule.tungguTeks("Serah Rp 4.500", substring = true)
        rule.waitUntil(30_000) { spk("SPK-1").kodeProduksi == "KP-7" }
        // Adding the unit marks it DIPAKAI, and the SPK takes the unit's kodeProduksi.
        assertEquals("DIPAKAI", runBlocking { db.barangUnitDao().selectAll() }.single().status)
        menu("SPK-1", "Mulai produksi")
        rule.klik("Mulai")
        rule.waitUntil(30_000) { runBlocking { db.jurnalHeadDao().selectByRefId("SPK-1") }.isNotEmpty() }
        menu("SPK-1", "Biaya overhead")
        rule.ketik("Nama Biaya", "Listrik")
        rule.ketik("Nominal", "50000")
        rule.klik("Tambah Biaya")
        rule.waitUntil(30_000) { runBlocking { db.productionOverheadCostDao().selectByNoSpk("SPK-1") }.isNotEmpty() }
        menu("SPK-1", "Tandai selesai")
        rule.ketik("Qty Jadi", "9")
        rule.ketik("Qty Gagal", "1")
        rule.klik("Simpan Hasil")
        rule.tungguTeks("COMPLETED")
        // Only the 9 finished units count. The 1 failed unit is not added to qtySelesai.
        assertEquals(9.0, spk("SPK-1").qtySelesai, 0.0)
        assertEquals("V1", runBlocking { db.productionPlanDao().selectByNoSpk("SPK-1") }.single().varianId)
        val stok = runBlocking { db.stockDao().selectAll() }.associate { it.kode to it.stok }
        // The exact map means these are the only stock codes, at 80 KAIN and 9 KAOS.
        assertEquals(mapOf("KAIN" to 80.0, "KAOS" to 9.0), stok)
        // KAOS had no stock row: the qty made is production, not opening stock
        assertEquals(0.0 to 9.0, runBlocking { db.stockDao().selectByKode("KAOS") }.single().let { it.awal to it.produksi })
        // a sale of 1 moves that row and makes no second one
        runBlocking { upsertJualDetailsWithTriggers(listOf(JualDetailEntity("PJ1", "KAOS", "Kaos Polos", 1.0, lokasi = "Tk", id = "D1")), emptyList(), db.jualDao(), db.stockDao(), db.barangDao(), db.barangUnitDao()) }
        // A single row with 8.0 shows the sale reduced the one KAOS row from 9 to 8.
        assertEquals(listOf(8.0), runBlocking { db.stockDao().selectByKode("KAOS") }.map { it.stok })
        val jurnal = runBlocking { db.jurnalHeadDao().selectByRefId("SPK-1") }.associateBy { it.tipe }
        assertEquals(setOf("PRD-START", "PRD-OVERHEAD", "PRD-COMPLETE"), jurnal.keys)
        assertEquals(200_000.0, jurnal.getValue("PRD-START").total, 0.0)
        // PRD-COMPLETE equals the 200 000 start value plus the 50 000 overhead.
        assertEquals(250_000.0, jurnal.getValue("PRD-COMPLETE").total, 0.0)
        jurnal.values.forEach { assertSeimbang(it.id) }
    }

    @Test
    fun aCancelledSpkIsMarkedCancelled() {
        runBlocking { db.productionOrderDao().upsert(ProductionOrderEntity("S2", "SPK-2", "2026-01-02", "KAOS", 5.0)) }
        buka()
        menu("SPK-2", "Batalkan SPK")
        rule.klik("Ya, batalkan")
        rule.tungguTeks("CANCELLED")
        assertEquals("CANCELLED", spk("SPK-2").status)
    }

    @Test
    fun theConsignmentNoteGoesToTheChosenPrinterAndNoneChosenSaysSo() {
        PrinterBerkas.daftarkan()
        runBlocking {
            db.productionOrderDao().upsert(ProductionOrderEntity("S3", "SPK-3", "2026-01-02", "KAOS", 5.0, tipeProduksi = "TITIP",
                tglKirim = "2026-01-03", noNotaTitip = "NT-2601030001"))
            db.productionMaterialUseDao().upsert(ProductionMaterialUseEntity("M1", "SPK-3", "KAIN", 20.0, hargaSerah = 300_000.0))
        }
        buka()
        menu("SPK-3", "Cetak Nota Titip / Surat Jalan")
        rule.klik("Cetak")
        // Printing before any printer is chosen shows a message instead of printing.
        rule.tungguTeks("Printer belum dipilih", substring = true)
        rule.klik(PrinterBerkas.NAMA)
        rule.klik("Cetak")
        // Polls the printer folder until some file holds both the note number and the material
        // code. listFiles()!! fails if the folder is missing.
        rule.waitUntil(30_000) { PrinterBerkas.folder().listFiles()!!.any { it.readText().contains("NT-2601030001") && it.readText().contains("KAIN") } }
    }

    /**
     * Requires at least one line, and total debit equal to total credit within 0.001.
     */
    private fun assertSeimbang(jurnalId: String) {
        val baris = runBlocking { db.jurnalDetailDao().selectByJurnalId(jurnalId) }
        assertTrue(baris.isNotEmpty())
        assertEquals(baris.sumOf { it.debit }, baris.sumOf { it.kredit }, 0.001)
    }
}
