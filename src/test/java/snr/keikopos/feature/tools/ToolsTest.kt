/*
 * Opens the Tools section of the main screen as an admin with the KelolaDB right and checks four
 * tools against seeded rows: the about page, the relabelling of old cash sales, the stock
 * difference report and the repair of negative stock. Rows are written directly through the DAOs
 * in runBlocking before the screen opens. Results are read back from the same DAOs.
 */
package snr.keikopos.feature.tools

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.BeliDetailEntity
import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.db.entities.ProductionResultEntity
import snr.keikopos.db.entities.ReturDetailEntity
import snr.keikopos.db.entities.ReturHeadEntity
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.laporan.stock.ui.StokPerSupplierController
import snr.keikopos.feature.masukPengguna
import snr.keikopos.feature.master.ketik
import snr.keikopos.feature.master.klik
import snr.keikopos.feature.master.masukMasterUji
import snr.keikopos.siapkanFolderUji
import snr.keikopos.tungguTeks

/** The tools of the Tools section beside the settings. */
class ToolsTest {
    @get:Rule
    val rule = AturanUji()

    /**
     * A getter, so each use takes the database of the current setup.
     */
    private val dao get() = DatabaseHelper.getDatabase().jualDao()

    init {
        siapkanFolderUji()
        AppSettingService().tenantAktif = "uji-${System.nanoTime()}@toko.id"
        masukMasterUji()
        runBlocking {
            DatabaseHelper.getDatabase().hakAksesDao().upsert(listOf(HakAksesEntity("H-ADMIN", "ADMIN", "KelolaDB")))
            check(masukPengguna(SessionManager.getInstance(), "Admin", "1234", false) == null)
        }
    }

    private fun bukaTools() {
        rule.setContent { App(MainScreen()) }
        rule.klik("Tools")
    }

    @Test
    fun aboutShowsTheVersion() {
        bukaTools()
        rule.klik("Tentang Aplikasi")
        rule.tungguTeks("Versi 261119.02")
        rule.tungguTeks("Unduh MSI Windows")
    }

    @Test
    fun oldCashSalesLabelledWithAnotherMethodAreRelabelledTunai() {
        runBlocking {
            // J1 was paid in cash yet labelled KARTU with a bank, so it is the one note to fix. J2
            // was paid by card, and J3 is already TUNAI.
            dao.upsertHead(JualHeadEntity("J1", "PJ-1", "2025-01-02", cash = 10_000.0, metodeBayar = "KARTU", bank = "BCA"))
            dao.upsertHead(JualHeadEntity("J2", "PJ-2", "2025-01-02", card = 5_000.0, metodeBayar = "KARTU", bank = "BCA"))
            dao.upsertHead(JualHeadEntity("J3", "PJ-3", "2025-01-02", cash = 10_000.0, metodeBayar = "TUNAI"))
        }
        bukaTools()
        rule.klik("Metode Bayar Lama")
        // One note needs fixing, and that note carries a bank account.
        rule.tungguTeks("1 nota perlu diperbaiki, 1 di antaranya dengan akun bank/EDC")
        rule.tungguTeks("PJ-1 · KARTU · BCA")
        rule.klik("Perbaiki")
        rule.tungguTeks("1 label nota diubah menjadi Tunai • 1 akun bank/EDC dikosongkan — ikut tersinkron ke device lain.")
        rule.tungguTeks("0 nota perlu diperbaiki, 0 di antaranya dengan akun bank/EDC")
        val j1 = runBlocking { dao.selectHeadByNoTrx("PJ-1") }!!
        assertEquals("TUNAI", j1.metodeBayar)
        // The fix clears the bank along with the label, while the card sale keeps KARTU.
        assertNull(j1.bank)
        assertEquals("KARTU", runBlocking { dao.selectHeadByNoTrx("PJ-2") }!!.metodeBayar)
    }

    @Test
    fun theStockDifferenceScreenComparesTheCounterWithTheSalesPurchasesLiveReturnsCountsAndProductionLeavingVariantItemsOut() {
        val db = DatabaseHelper.getDatabase()
        runBlocking {
            db.barangDao().upsert(BarangEntity("BR1", "B1", nama = "Beras"))
            // Opening stock of 10 and a counter of 7 at location TK.
            db.stockDao().upsert(StockEntity("B1_TK", "B1", "TK", awal = 10.0, stok = 7.0))
            db.beliDao().upsertDetails(listOf(BeliDetailEntity("P1", "B1", qty = 5.0, lokasi = "TK", id = "BD1")))
            dao.upsertDetails(listOf(JualDetailEntity("J1", "B1", qty = 2.0, lokasi = "TK", id = "JD1")))
            // a live sales return of 1 and purchase return of 2; a deleted return counts for nothing
            db.returDao().upsertHead(ReturHeadEntity("RJ1", "JUAL", "2025-01-02", "J1"))
            db.returDao().upsertHead(ReturHeadEntity("RB1", "BELI", "2025-01-02", "P1"))
            db.returDao().upsertHead(ReturHeadEntity("RJ2", "JUAL", "2025-01-02", "J1", isDeleted = 1))
            db.returDao().upsertDetails(listOf(ReturDetailEntity("RD1", "RJ1", "B1", qty = 1.0, harga = 0.0),
                ReturDetailEntity("RD2", "RB1", "B1", qty = 2.0, harga = 0.0), ReturDetailEntity("RD3", "RJ2", "B1", qty = 3.0, harga = 0.0)))
            // the Purchase Order pencil counts 9: the counter moves by +2, and so does the ledger
            StokPerSupplierController(this).apply { muat().join(); opname("B1", "TK", 9.0).join() }
            // a received production stage adds 4; a cancelled one counts for nothing
            db.productionResultDao().upsert(ProductionResultEntity("PR1", "SPK1", "B1", 4.0))
            db.productionResultDao().upsert(ProductionResultEntity("PR2", "SPK1", "B1", 6.0, isDeleted = 1))
            // an item with a live variant: its counter follows the variant, not a ledger
            db.barangDao().upsert(BarangEntity("BR3", "B3", nama = "Sepatu"))
            db.stockDao().upsert(StockEntity("B3_TK", "B3", "TK", stok = 7.0))
            db.barangVarianDao().upsert(BarangVarianEntity("V1", "B3", stok = 7.0))
        }
        bukaTools()
        rule.klik("Selisih Stok")
        rule.tungguTeks("Beras (B1)")
        // The book adds opening 10, purchase +5, sale −2, sales return +1, purchase return −2,
        // count +2 and production +4 to reach 18. The counter reads 9, so the difference is 9 − 18
        // = −9. The deleted return of 3 and the cancelled production of 6 are left out.
        rule.tungguTeks("Buku: 18 · Aplikasi: 9 (selisih -9)")
        // The item with a live variant is not listed.
        rule.onNodeWithText("Sepatu (B3)").assertDoesNotExist()
        // The server comparison is expected to fail in this setup and say so.
        rule.tungguTeks("Gagal mengambil data server", substring = true)
    }

    @Test
    fun negativeStockIsRepairedByMovingItsOpeningStock() {
        val db = DatabaseHelper.getDatabase()
        runBlocking {
            db.barangDao().upsert(BarangEntity("BR2", "B2", nama = "Gula", hpp = 1_000.0))
            // Opening stock of 10 with a current stock of −3.
            db.stockDao().upsert(StockEntity("B2_TK", "B2", "TK", awal = 10.0, stok = -3.0))
        }
        bukaTools()
        rule.klik("Perbaiki Nilai Minus")
        rule.tungguTeks("1 stok minus · 0 hutang minus · 0 piutang minus")
        rule.klik("Terapkan (1 baris)")
        // The action runs only after the confirmation word is typed.
        rule.ketik("Kata konfirmasi", "RAPIKAN")
        rule.klik("Terapkan Sekarang")
        rule.tungguTeks("Tidak ada yang perlu diperbaiki")
        val s = runBlocking { db.stockDao().selectAll() }.single { it.id == "B2_TK" }
        // The opening stock rises by 3, from 10 to 13, and the stock returns to 0.
        assertEquals(13.0, s.awal, 0.0)
        assertEquals(0.0, s.stok, 0.0)
    }
}
