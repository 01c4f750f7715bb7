/*
 * Drives the giro screen through Compose test actions and checks what reaches the giro table
 * through its DAO. Each test seeds rows with buka before setting the content, acts on the screen
 * by its visible labels, waits for the text that shows the change landed, then reads the rows back
 * by id. The constructor gives every test instance its own tenant name before the master login.
 */
package snr.keikopos.feature.transaksi

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BilyetGiroEntity
import snr.keikopos.feature.master.MasterFullScreenBinding
import snr.keikopos.feature.master.ketik
import snr.keikopos.feature.master.klik
import snr.keikopos.feature.master.masukMasterUji
import snr.keikopos.feature.transaksi.bilyet_giro.BilyetGiroScreen
import snr.keikopos.siapkanFolderUji
import snr.keikopos.tungguTeks

/** The giro screen through its state to the database. */
class BilyetGiroTest {
    @get:Rule
    val rule = AturanUji()

    /**
     * JUnit builds a fresh instance for each test, so this block runs once per test, and the
     * nanosecond stamp keeps the tenant name from repeating between tests.
     */
    init {
        siapkanFolderUji()
        AppSettingService().tenantAktif = "uji-${System.nanoTime()}@toko.id"
        masukMasterUji()
    }

    /**
     * A getter, so each use asks DatabaseHelper for the database again instead of holding one
     * taken at construction.
     */
    private val dao get() = DatabaseHelper.getDatabase().bilyetGiroDao()
    /**
     * The first test expects this giro's line to read BG MASUK, so the entity's defaults make it
     * an incoming giro.
     */
    private val bg1 = BilyetGiroEntity("G1", "BG-001", jatuhTempo = "2026-02-01", nominal = 500_000.0, namaBank = "BCA", namaPihak = "Budi")

    /**
     * Rows are upserted before setContent so the screen's first load already sees them; with no
     * rows given it opens an empty list.
     */
    private fun buka(vararg bg: BilyetGiroEntity) {
        runBlocking { bg.forEach { dao.upsert(it) } }
        rule.setContent { App(MasterFullScreenBinding("bg") { BilyetGiroScreen(it) }) }
    }

    /**
     * Reads every row, deleted ones too; single throws when no row, or more than one, has the id.
     */
    private fun satu(id: String) = runBlocking { dao.getAll() }.single { it.id == id }

    @Test
    fun theHistoryListsLiveAndDeletedGiros() {
        // G2 is stored already deleted, and the history still shows it, marked DELETED.
        buka(bg1, BilyetGiroEntity("G2", "BG-002", isDeleted = 1))
        rule.tungguTeks("BG MASUK BG-001")
        rule.tungguTeks("BCA · Budi · jatuh tempo 2026-02-01")
        rule.tungguTeks("DELETED")
    }

    @Test
    fun aGiroSavedFromTheFormIsStored() {
        buka()
        rule.klik("Tambah BG")
        rule.klik("BG KELUAR")
        rule.ketik("No BG / Cek", "BG-9")
        rule.ketik("Bank", "BRI")
        rule.ketik("Nominal", "750000")
        rule.klik("Simpan")
        rule.tungguTeks("BG KELUAR BG-9")
        // single also proves the form wrote exactly one row.
        val bg = runBlocking { dao.getAll() }.single()
        // KELUAR comes from the type clicked on the form; BEREDAR is the status a new giro gets
        // without any choice.
        assertEquals(listOf("BG-9", "BRI", "KELUAR", "BEREDAR"), listOf(bg.noBg, bg.namaBank, bg.jenis, bg.status))
        assertEquals(750_000.0, bg.nominal, 0.0)
    }

    @Test
    fun anEditKeepsTheGiroAndTakesTheNewAmount() {
        buka(bg1)
        rule.klik("Ubah")
        rule.ketik("Nominal", "600000")
        rule.klik("Simpan")
        rule.tungguTeks("Rp 600.000")
        assertEquals(600_000.0, satu("G1").nominal, 0.0)
        assertEquals("BG-001", satu("G1").noBg)
        // the amount as the list shows it, with its thousand dots
        rule.klik("Ubah")
        // Typed with thousand dots, the amount must still be read as 1,250,000 and not as a
        // decimal.
        rule.ketik("Nominal", "1.250.000")
        rule.klik("Simpan")
        rule.tungguTeks("Rp 1.250.000")
        assertEquals(1_250_000.0, satu("G1").nominal, 0.0)
    }

    @Test
    fun aConfirmedCashingMarksItCairInMilliseconds() {
        buka(bg1)
        val awal = System.currentTimeMillis()
        rule.klik("Cairkan")
        rule.tungguTeks("Cairkan BG BG-001?")
        rule.klik("Ya")
        rule.tungguTeks("CAIR")
        val bg = satu("G1")
        assertEquals("CAIR", bg.status)
        // The cash date is stored as epoch milliseconds, so it must fall between the time taken
        // before the click and now; !! fails the test if no date was set.
        assertTrue(bg.tanggalCair!! in awal..System.currentTimeMillis())
    }

    @Test
    fun aConfirmedDeleteIsSoftAndIsRestored() {
        buka(bg1)
        rule.klik("Hapus")
        rule.klik("Ya")
        rule.tungguTeks("DELETED")
        // Soft delete: the row stays and only its flag turns to 1.
        assertEquals(1, satu("G1").isDeleted)
        rule.klik("Pulihkan")
        rule.tungguTeks("Pulihkan BG BG-001?")
        rule.klik("Ya")
        // The Hapus button coming back shows that the row is live again.
        rule.tungguTeks("Hapus")
        assertEquals(0, satu("G1").isDeleted)
    }
}
