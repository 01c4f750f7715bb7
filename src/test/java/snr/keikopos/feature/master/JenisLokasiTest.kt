/*
 * Drives the item-kind and location master screens through their workspaces, inside a logged-in
 * session whose master sync goes to the counting server from masukMasterUji. Each test saves
 * through the form, waits for the screen's message, and then checks the rows in the database
 * directly. Waiting on the server's counter shows that a save also started a sync request. The
 * location test seeds its own rows, switches the licence tier midway, and expects the plan limit
 * to refuse one more location.
 */
package snr.keikopos.feature.master

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.feature.master.ui2.JenisWorkspaceView
import snr.keikopos.feature.sections.home_android.LayarLokasi
import snr.keikopos.models.LokasiModel
import snr.keikopos.tungguTeks

/** The item kinds and the locations from their workspaces through their controllers. */
class JenisLokasiTest {
    @get:Rule
    val rule = AturanUji()

    private val db get() = DatabaseHelper.getDatabase()

    @Test
    fun aKindIsSavedRefusedUnderATakenCodeEditedAndDeleted() {
        // The returned server counts sync requests; its counter is read after the first save.
        val server = masukMasterUji()
        rule.setContent { App(MasterFullScreenBinding("jenis") { JenisWorkspaceView(it) }) }
        rule.ketik("Kode", "mnm")
        rule.ketik("Nama", "Minuman")
        rule.klik("Simpan")
        rule.tungguTeks("Data berhasil disimpan")
        // The code is typed as "mnm" but looked up as "MNM". The row's id is kept so the edit
        // below can be shown to keep it.
        val baru = runBlocking { db.jenisDao().selectByKode("MNM") }!!
        rule.waitUntil(30_000) { server.sinkron.get() > 0 }

        rule.ketik("Kode", "MNM")
        rule.ketik("Nama", "Lain")
        rule.klik("Simpan")
        // The same code with another name is refused with this message rather than becoming a
        // second row.
        rule.tungguTeks("Kode 'MNM' sudah dipakai")

        rule.klik("Minuman")
        rule.ketik("Nama", "Minuman Dingin")
        rule.klik("Update")
        rule.tungguTeks("Data berhasil diupdate")
        // The edit keeps the row's id and changes only the name.
        assertEquals(baru.id to "Minuman Dingin", runBlocking { db.jenisDao().selectByKode("MNM") }!!.let { it.id to it.nama })

        // Snackbars from the earlier saves are run out first, so none covers the row or its
        // buttons.
        rule.lewatiPesan()
        rule.klik("Minuman Dingin")
        rule.klik("Hapus")
        // "Hapus" opens a confirmation, and "HAPUS" confirms it.
        rule.klik("HAPUS")
        rule.tungguTeks("Data berhasil dihapus")
        assertNull(runBlocking { db.jenisDao().selectByKode("MNM") })
    }

    @Test
    fun aLocationIsSavedAndDeletedWithItsStockRowsAndTheSmallPlanKeepsOne() {
        val server = masukMasterUji()
        // This seeded location is what remains after Gd1 is deleted, so on the Small tier below
        // the plan counts it and refuses GD2.
        runBlocking { db.lokasiDao().upsert(listOf(LokasiModel("L-TK", "TK", "Toko"))) }
        rule.setContent { App(MasterFullScreenBinding("lokasi") { LayarLokasi(it) }) }
        rule.ketik("Kode Lokasi", "gd1")
        rule.ketik("Nama Lokasi / Cabang", "Gudang Timur")
        rule.klik("Simpan")
        rule.tungguTeks("Data berhasil disimpan")
        rule.waitUntil(30_000) { server.sinkron.get() > 0 }

        // A stock row at the new location gives the delete something to clear.
        runBlocking { db.stockDao().upsert(StockEntity("KAOS_GD1", "KAOS", "Gd1", stok = 5.0)) }
        rule.lewatiPesan()
        rule.klik("Gudang Timur")
        rule.klik("Hapus")
        // Before confirming, the dialog warns how many stock rows the delete will clear, here 1.
        rule.tungguTeks("1 baris stok di lokasi ini akan dibersihkan", substring = true)
        rule.klik("HAPUS")
        rule.tungguTeks("Lokasi dihapus · 1 baris stok dibersihkan")
        // The stock row remains but is flagged deleted, while the location itself is no longer
        // found.
        assertEquals(1, runBlocking { db.stockDao().selectByKode("KAOS") }.single().isDeleted)
        assertNull(runBlocking { db.lokasiDao().selectByKode("Gd1") })

        // Logs in again on the Small tier while the same screen stays shown.
        masukMasterUji("Small")
        rule.lewatiPesan()
        rule.ketik("Kode Lokasi", "GD2")
        rule.klik("Simpan")
        // The plan limit refuses the save, and the next line checks that nothing was stored.
        rule.tungguTeks("Batas Paket Tercapai")
        assertNull(runBlocking { db.lokasiDao().selectByKode("GD2") })
    }
}
