/*
 * Tests the expense and card-terminal masters. The first two tests use the workspaces, the third
 * the controllers. baris reads the raw id and isDeleted of every row of a table, and akun reads an
 * account from the chart, so each step can show that an edit keeps one row under the same account
 * code. The third test runs both controllers on one coroutine scope and waits for all of that
 * scope's work after each call, so each save sees the previous one's code.
 */
package snr.keikopos.feature.master

import androidx.room.execSQL
import androidx.room.useReaderConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.feature.master.controller.BiayaController
import snr.keikopos.feature.master.controller.EDCController
import snr.keikopos.feature.master.ui2.BiayaWorkspaceView
import snr.keikopos.feature.master.ui2.EDCWorkspaceView
import snr.keikopos.tungguTeks

/**
 * The expense accounts and the card terminals from their workspaces through their controllers: a
 * new row is keyed by its account code, so an edit rewrites that row.
 */
class BiayaEdcTest {
    @get:Rule
    val rule = AturanUji()

    private val server = masukMasterUji()
    private val db = DatabaseHelper.getDatabase()

    /** id → isDeleted of each row of [tabel]. */
    private fun baris(tabel: String) = runBlocking {
        // The table name is put into the SQL text as given. Each row becomes id → isDeleted, and
        // reading stops when step() returns false.
        db.useReaderConnection { c -> c.usePrepared("SELECT id, isDeleted FROM $tabel") { s -> buildMap { while (s.step()) put(s.getText(0), s.getLong(1)) } } }
    }

    /**
     * first() takes the current list of the account flow; single fails unless exactly one account
     * has the code.
     */
    private fun akun(kode: String) = runBlocking { db.coADao().selectAkun().first() }.single { it.kodeAkun == kode }

    @Test
    fun anExpenseTakesItsGroupHeaderAndTheNextSuffixAndIsEditedAndDeleted() {
        // the first expense header of the chart a new database starts with
        rule.setContent { App(MasterFullScreenBinding("biaya") { BiayaWorkspaceView(it) }) }
        rule.tungguTeks("5211011001")
        rule.ketik("Nama Biaya", "Listrik")
        rule.klik("Simpan")
        rule.tungguTeks("Data berhasil disimpan")
        // The new account's header id is the first six digits of its code, 521101, and its suffix
        // starts at 001.
        assertEquals(521101, akun("5211011001").headerId)
        rule.waitUntil(30_000) { server.sinkron.get() > 0 }

        rule.klik("Listrik")
        rule.ketik("Nama Biaya", "Listrik Toko")
        rule.klik("Update")
        rule.tungguTeks("Data berhasil diupdate")
        // After the update the table still has one row, keyed by the same code and not deleted.
        assertEquals(mapOf("5211011001" to 0L), baris("Biaya"))
        assertEquals("Listrik Toko", akun("5211011001").nama)

        rule.lewatiPesan()
        rule.klik("Listrik Toko")
        rule.klik("Hapus")
        rule.klik("HAPUS")
        rule.tungguTeks("Data berhasil dihapus")
        // Delete keeps the row and sets isDeleted to 1, both in the table and in the chart.
        assertEquals(mapOf("5211011001" to 1L), baris("Biaya"))
        assertEquals(1, akun("5211011001").isDeleted)
    }

    @Test
    fun aCardTerminalIsSavedUnderItsAccountEditedAndDeleted() {
        rule.setContent { App(MasterFullScreenBinding("edc") { EDCWorkspaceView(it) }) }
        // The form suggests 1111021001 as the first terminal account.
        rule.tungguTeks("1111021001")
        rule.ketik("Nama Bank", "BCA")
        rule.klik("Simpan")
        rule.tungguTeks("Data berhasil disimpan")
        rule.waitUntil(30_000) { server.sinkron.get() > 0 }

        rule.klik("BCA")
        rule.ketik("Nama Bank", "BCA Debit")
        rule.klik("Update")
        rule.tungguTeks("Data berhasil diupdate")
        // As with expenses, the edit rewrites the one row keyed by the account code.
        assertEquals(mapOf("1111021001" to 0L), baris("EDC"))
        assertEquals("BCA Debit", akun("1111021001").nama)

        rule.lewatiPesan()
        rule.klik("BCA Debit")
        rule.klik("Hapus")
        rule.klik("HAPUS")
        rule.tungguTeks("Data berhasil dihapus")
        assertEquals(mapOf("1111021001" to 1L), baris("EDC"))
    }

    @Test
    fun twoAccountsSavedInARowAreBothKept() = runBlocking {
        val sc = CoroutineScope(Dispatchers.Default)
        // CoroutineScope adds a Job when its context has none. The loop joins that Job's children
        // until none remain, which also catches coroutines started while waiting.
        suspend fun tunggu() { while (true) sc.coroutineContext[Job]!!.children.toList().ifEmpty { return }.joinAll() }
        val biaya = BiayaController(RepositoryHelper.switcher, SessionManager.getInstance(), sc)
        val edc = EDCController(RepositoryHelper.switcher, SessionManager.getInstance(), sc)
        biaya.muatData(); edc.muatData(); tunggu()
        // Each save is waited out before the next name, so the second expense gets suffix 002
        // instead of reusing 001.
        for (nama in listOf("Listrik", "Air")) { biaya.biayaItem = biaya.biayaItem.copy(nama = nama); biaya.simpanBiaya(); tunggu() }
        for (bank in listOf("BCA", "Mandiri")) { edc.edcItem = edc.edcItem.copy(bank = bank); edc.simpanEDC(); tunggu() }
        // Only the expenses under header 521101 are compared, sorted by code.
        assertEquals(listOf("5211011001 Listrik", "5211011002 Air"), biaya.listBiaya.filter { it.kode.startsWith("521101") }.map { "${it.kode} ${it.nama}" }.sorted())
        assertEquals(listOf("1111021001 BCA", "1111021002 Mandiri"), edc.listEDC.map { "${it.noAccount} ${it.bank}" }.sorted())
        // Each of the four saves also left its name on its chart account.
        assertEquals(listOf("Listrik", "Air", "BCA", "Mandiri"), listOf("5211011001", "5211011002", "1111021001", "1111021002").map { akun(it).nama })
    }
}
