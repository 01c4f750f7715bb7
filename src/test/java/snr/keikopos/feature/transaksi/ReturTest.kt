/*
 * Drives sales and purchase returns through the Compose screen and straight through
 * ReturController. It then reads the database for stock at location TK, the invoice's open
 * balance, the serial unit status and the return's journal. Each instance sets up its test folder,
 * a tenant named with nanoTime so no two instances share data, and the master login. Screen steps
 * wait on text with tungguTeks or waitUntil because saving, deleting and restoring finish in the
 * background. Controller steps join the Job each call returns. The helpers stok and jurnal turn
 * rows into plain numbers and maps for assertEquals.
 */
package snr.keikopos.feature.transaksi

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BeliDetailEntity
import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.master.MasterFullScreenBinding
import snr.keikopos.feature.master.ketik
import snr.keikopos.feature.master.klik
import snr.keikopos.feature.master.masukMasterUji
import snr.keikopos.feature.produksi.ProductionLabels
import snr.keikopos.feature.sections.home_android.KonteksMenu
import snr.keikopos.feature.sections.home_android.entriSidebarKatalog
import snr.keikopos.feature.transaksi.retur.ReturController
import snr.keikopos.feature.transaksi.retur.ReturScreen
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.siapkanFolderUji
import snr.keikopos.tungguTeks

/** The sales and purchase returns through their screen and controller to the stock, the invoices and the journals. */
class ReturTest {
    @get:Rule
    val rule = AturanUji()

    init {
        siapkanFolderUji()
        AppSettingService().tenantAktif = "uji-${System.nanoTime()}@toko.id"
        masukMasterUji()
    }

    private val db get() = DatabaseHelper.getDatabase()
    /**
     * A missing stock row reads as 0, which is what K2 shows before its return.
     */
    private fun stok(kode: String) = runBlocking { db.stockDao().selectByKodeDanLokasi(kode, "TK")?.stok ?: 0.0 }
    private fun jurnal(noRetur: String) = runBlocking {
        // Gives one pair per journal head that refers to the return: its posted flag and each
        // account's debit minus credit, so debits come out positive and credits negative.
        db.jurnalHeadDao().selectByRefId(noRetur).map { h -> h.isPosted to db.jurnalDetailDao().selectByJurnalId(h.id).associate { it.kodeAkun to it.debit - it.kredit } }
    }

    @Test
    fun aSalesReturnOfPartOfAnInvoiceIsSetOffAgainstItListedDeletedAndRestored() {
        // Only the two return entries pass the filter, and they come out in this order with these
        // titles.
        assertEquals(listOf("Retur Jual", "Retur Beli"), entriSidebarKatalog(NavigationItem.Transaksi, KonteksMenu(null, 1),
            { it == "ReturJual" || it == "ReturBeli" }, ProductionLabels.get(null)).map { it.judul })
        runBlocking {
            db.jualDao().upsertHead(JualHeadEntity("JH-PJ1", "PJ1", "2026-12-01", customer = "C1", namaCustomer = "Budi", lokasi = "TK", sisaHutang = 30_000.0))
            db.jualDao().upsertDetails(listOf(JualDetailEntity("PJ1", "K1", "Kaos", 3.0, 10_000.0, lokasi = "TK", id = "D1"),
                JualDetailEntity("PJ1", "K2", "Roll", 1.0, 5_000.0, unitId = "U1", lokasi = "TK", id = "D2")))
            db.barangUnitDao().upsert(listOf(BarangUnitEntity("U1", "K2", status = "TERJUAL")))
            // K1 has 1 in stock at a 6,000 cost. K2 has no stock row, so its unit adds no cost to
            // the journal.
            db.stockDao().upsert(StockEntity("K1_TK", "K1", "TK", stok = 1.0, hpp = 6_000.0))
        }
        rule.setContent { App(MasterFullScreenBinding("retur_jual") { ReturScreen("JUAL", it) }) }
        rule.ketik("No. Faktur Asal", "PJ1")
        rule.klik("Muat Faktur")
        rule.tungguTeks("bisa retur 3", substring = true)
        // Asking for 4 of the 3 invoiced is refused with this message, and the test then lowers it
        // to 2.
        rule.ketik("Qty Retur K1", "4")
        rule.klik("Simpan Retur")
        rule.tungguTeks("Qty retur melebihi nota")
        rule.ketik("Qty Retur K1", "2")
        rule.ketik("Qty Retur K2", "1")
        rule.klik("POTONG_NOTA")
        // 25,000 is 2 × 10,000 for K1 plus 5,000 for the K2 unit.
        rule.tungguTeks("Nilai retur 25.000")
        rule.klik("Simpan Retur")
        rule.tungguTeks("tersimpan", substring = true)
        val retur = runBlocking { db.returDao().selectRiwayat("JUAL") }.single()
        rule.tungguTeks(retur.noTrx)
        fun sisa() = runBlocking { db.jualDao().selectHeadByNoTrx("PJ1")!!.sisaHutang }
        fun unit() = runBlocking { db.barangUnitDao().selectAll() }.single().status
        // Stock rises by the returned qty (1 + 2 and 0 + 1), and the 30,000 open balance drops by
        // the 25,000 set off.
        assertEquals(listOf(3.0, 1.0, 5_000.0), listOf(stok("K1"), stok("K2"), sisa()))
        assertEquals("TERSEDIA", unit())
        // One posted journal: 25,000 debited to 4111011002 against 1111041001, and 12,000 = 2 ×
        // 6,000 K1 cost debited to 1111031007 against 5511011001.
        assertEquals(listOf(1 to mapOf("4111011002" to 25_000.0, "1111031007" to 12_000.0, "5511011001" to -12_000.0, "1111041001" to -25_000.0)), jurnal(retur.noTrx))
        rule.onAllNodesWithContentDescription("Hapus").onFirst().performClick()
        rule.tungguTeks("DELETED")
        // The delete finishes in the background, so the test waits for the balance to return to
        // 30,000 before reading stock and the journal. The journal is kept but marked unposted.
        rule.waitUntil(30_000) { sisa() == 30_000.0 }
        assertEquals(listOf(1.0, 0.0, 0), listOf(stok("K1"), stok("K2"), jurnal(retur.noTrx).single().first))
        // Deleting the return also hands the serial unit back to the sale.
        assertEquals("TERJUAL", unit())
        rule.onAllNodesWithContentDescription("Pulihkan").onFirst().performClick()
        rule.tungguTeks("AKTIF")
        // Restoring applies the return again, giving balance 5,000 and stock 3 and 1.
        rule.waitUntil(30_000) { sisa() == 5_000.0 }
        assertEquals(listOf(3.0, 1.0), listOf(stok("K1"), stok("K2")))
    }

    @Test
    fun aPurchaseReturnTakesTheStockOutAndItsRefundLeftAfterCashIsSetOffAgainstTheInvoice() = runBlocking<Unit> {
        db.beliDao().upsertHead(BeliHeadModel("BH-PB1", "PB1", "2026-12-01", 50_000.0, 50_000.0, supplier = "S1", namaSupplier = "PT Maju", lokasi = "TK"))
        db.beliDao().upsertDetails(listOf(BeliDetailEntity("PB1", "K1", "Kaos", 5.0, 10_000.0, lokasi = "TK", id = "BD1")))
        db.stockDao().upsert(StockEntity("K1_TK", "K1", "TK", stok = 5.0))
        // No screen here: each controller call gives back a Job that the test joins before reading
        // the database.
        val c = ReturController("BELI", CoroutineScope(Dispatchers.Default))
        c.noFaktur = "PB1"
        c.muatFaktur().join()
        c.qtyRetur[0] = "2"
        c.tunai = "15000"
        // 20,000 is 2 × 10,000. Of it, 15,000 comes back in cash and the other 5,000 comes off the
        // invoice's 50,000, leaving 45,000.
        c.simpan().join()
        val r = db.returDao().selectRiwayat("BELI").single()
        assertEquals(listOf(20_000.0, 15_000.0, 5_000.0), listOf(r.nominal, r.tunai, r.potongNota))
        assertEquals(listOf(3.0, 45_000.0), listOf(stok("K1"), db.beliDao().selectHeadByNoTrx("PB1")!!.sisaFaktur))
        // Cash 1111011001 is debited 15,000 and 2211011001 is debited 5,000, against a 20,000
        // credit to 1111031007.
        assertEquals(listOf(1 to mapOf("1111011001" to 15_000.0, "2211011001" to 5_000.0, "1111031007" to -20_000.0)), jurnal(r.noTrx))
        // the next return of the same invoice sees what is left of its line
        c.noFaktur = "PB1"
        c.muatFaktur().join()
        // Of the 5 bought, 2 are already returned, so 3 remain for a new return.
        assertEquals(listOf(3.0), c.sisaQty)
    }

    @Test
    fun aRestorePastWhatTheInvoiceStillHoldsIsRefusedAndAnOldListCopyDoesNotApplyItTwice() = runBlocking<Unit> {
        db.jualDao().upsertHead(JualHeadEntity("JH-PJ2", "PJ2", "2026-12-01", customer = "C1", lokasi = "TK"))
        db.jualDao().upsertDetails(listOf(JualDetailEntity("PJ2", "K1", "Kaos", 1.0, 10_000.0, lokasi = "TK", id = "D3")))
        val c = ReturController("JUAL", CoroutineScope(Dispatchers.Default))
        // Loads PJ2 and returns its only unit. Once the first return is deleted, a second return
        // can take the same unit again.
        suspend fun retur() = c.run { noFaktur = "PJ2"; muatFaktur().join(); qtyRetur[0] = "1"; simpan().join() }
        retur()
        val pertama = db.returDao().selectRiwayat("JUAL").single()
        // nothing is left on the paid invoice to set off, so the refund is paid in cash
        assertEquals(listOf(1 to mapOf("4111011002" to 10_000.0, "1111011001" to -10_000.0)), jurnal(pertama.noTrx))
        // Deleting the first return takes its unit back out of stock and frees the invoice line
        // for another return.
        c.hapus(pertama).join()
        retur()
        val terhapus = db.returDao().selectRiwayat("JUAL").first { it.noTrx == pertama.noTrx }
        c.pulihkan(terhapus).join()
        // With the second return live the invoice holds nothing more, so the restore is refused:
        // stock stays 1 and the first return stays deleted.
        assertEquals(listOf("Qty retur melebihi nota", 1.0, 1), listOf(c.pesan, stok("K1"), db.returDao().selectRiwayat("JUAL").first { it.noTrx == pertama.noTrx }.isDeleted))
        // with the second deleted the first comes back once; the old copy, still DELETED, changes nothing
        c.hapus(db.returDao().selectRiwayat("JUAL").first { it.noTrx != pertama.noTrx }).join()
        c.pulihkan(terhapus).join()
        // This second call passes the same old copy again. Stock stays 1 rather than 2, so the
        // restore was applied once.
        c.pulihkan(terhapus).join()
        // the delete that went through cleared the refusal's message
        assertEquals(listOf(1.0, null), listOf(stok("K1"), c.pesan))
    }

    @Test
    fun aPurchaseReturnMarksTheSerialUnitPickedFromItsInvoiceGoneUntilItIsDeleted() {
        runBlocking {
            db.beliDao().upsertHead(BeliHeadModel("BH-PB2", "PB2", "2026-12-01", 20_000.0, 20_000.0, supplier = "S1", lokasi = "TK"))
            db.beliDao().upsertDetails(listOf(BeliDetailEntity("PB2", "K2", "Roll", 2.0, 10_000.0, lokasi = "TK", id = "BD2")))
            // Two serial units came on PB2, and only R-1 is picked for the return.
            db.barangUnitDao().upsert(listOf(BarangUnitEntity("U1", "K2", noTrxBeli = "PB2", kodeProduksi = "R-1"), BarangUnitEntity("U2", "K2", noTrxBeli = "PB2", kodeProduksi = "R-2")))
        }
        rule.setContent { App(MasterFullScreenBinding("retur_beli") { ReturScreen("BELI", it) }) }
        rule.ketik("No. Faktur Asal", "PB2")
        rule.klik("Muat Faktur")
        rule.klik("Pilih Unit (0)")
        rule.klik("Kode Produksi : R-1")
        rule.klik("TAMBAH 1 UNIT KE CART")
        rule.tungguTeks("Nilai retur 10.000")
        rule.klik("Simpan Retur")
        rule.tungguTeks("tersimpan", substring = true)
        fun status() = runBlocking { db.barangUnitDao().selectAll() }.map { it.status }
        // Read as U1 then U2: the returned R-1 unit becomes TERJUAL and R-2 stays TERSEDIA.
        assertEquals(listOf("TERJUAL", "TERSEDIA"), status())
        rule.onAllNodesWithContentDescription("Hapus").onFirst().performClick()
        // Deleting the return gives R-1 back, which shows once the background delete is done.
        rule.waitUntil(30_000) { status() == listOf("TERSEDIA", "TERSEDIA") }
    }
}
