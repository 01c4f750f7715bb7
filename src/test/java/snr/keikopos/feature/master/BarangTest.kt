/*
 * Tests the item master. Most of it runs through the workspace screen; the F&B test calls
 * BarangController directly. The init block seeds a kind MK, a location TK and a customer type
 * Grosir, which the forms offer. buka stores the company, whose business type switches the form to
 * its pharmacy fields, before setting the content. stokToko reads back the TK stock row that
 * saves, opening stock and variants write. The first test saves, then selects, edits and deletes
 * the same item.
 */
package snr.keikopos.feature.master

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import java.awt.image.BufferedImage
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import javax.imageio.ImageIO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.feature.master.controller.BarangController
import snr.keikopos.feature.master.ui2.BarangWorkspaceView
import snr.keikopos.models.JenisModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.tungguTeks

/** The items from their workspace through the item controller, and their variants' sheet. */
class BarangTest {
    @get:Rule
    val rule = AturanUji()

    private val server = masukMasterUji()
    private val db = DatabaseHelper.getDatabase()

    init {
        runBlocking {
            db.jenisDao().upsert(JenisModel("J-MK", "MK", "Makanan"))
            db.lokasiDao().upsert(listOf(LokasiModel("L-TK", "TK", "Toko")))
            db.customerTypeDao().upsert(CustomerTypeEntity("CT-G", "Grosir"))
        }
    }

    private fun buka(tipeUsaha: String? = null) {
        // Stored before the content is set, so the form opens with the business type's fields.
        SessionManager.getInstance().saveCurrentPerusahaan(PerusahaanEntity("P1", "Toko Uji", tipeUsaha = tipeUsaha))
        rule.setContent { App(MasterFullScreenBinding("barang") { BarangWorkspaceView(it) }) }
    }

    /**
     * single fails unless the item has exactly one stock row at TK.
     */
    private fun stokToko(kode: String) = runBlocking { db.stockDao().selectByKode(kode) }.single { it.lokasi == "TK" }

    @Test
    fun aNewItemGetsItsCodeFromItsKindAndIsSavedWithPricesAndOpeningStockThenSelectedEditedAndDeleted() {
        buka()
        rule.onAllNodesWithText("Jenis").onFirst().performClick()
        rule.klik("MK")
        rule.klik("Auto")
        // An automatic code is the kind code, then the current yyMM, then 001 for the first item,
        // e.g. MK2602001 in February 2026.
        val kode = "MK" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyMM")) + "001"
        // The test waits for an editable field holding that code, since it is filled in after Auto
        // is clicked.
        rule.waitUntil(30_000) { rule.onAllNodes(hasText(kode) and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.ketik("Nama", "Roti Manis")
        rule.ketik("HPP", "8000")
        rule.ketik("Harga Jual", "10000")
        // The Harga Grosir field comes from the seeded Grosir customer type, and its price is
        // stored as a customer-price row.
        rule.ketik("Harga Grosir", "9000")
        rule.ketik("Stok Awal", "12")
        rule.klik("Simpan")
        rule.tungguTeks("Data berhasil disimpan")
        val baru = runBlocking { db.barangDao().selectByKode(kode) }!!
        assertEquals(10000.0, baru.harga)
        assertEquals(listOf(9000.0), runBlocking { db.barangHargaCustomerDao().selectByKodeBarang(kode) }.map { it.harga })
        // Stok Awal lands in the TK row's awal column.
        assertEquals(12.0, stokToko(kode).awal, 0.0)

        rule.klik("Baru")
        rule.klik("Roti Manis")
        rule.waitUntil(30_000) { rule.onAllNodes(hasText("Varian")).fetchSemanticsNodes().isNotEmpty() }
        rule.ketik("Harga Jual", "11000")
        rule.klik("Simpan")
        // The price change is read from the database rather than from a message.
        rule.waitUntil(30_000) { runBlocking { db.barangDao().selectByKode(kode) }?.harga == 11000.0 }
        // The same id shows the edit updated the row instead of adding a new one.
        assertEquals(baru.id, runBlocking { db.barangDao().selectByKode(kode) }!!.id)

        rule.lewatiPesan()
        rule.klik("Hapus")
        rule.klik("HAPUS")
        rule.tungguTeks("Data berhasil dihapus")
        assertNull(runBlocking { db.barangDao().selectByKode(kode) })
        rule.waitUntil(30_000) { server.sinkron.get() > 0 }
    }

    @Test
    fun onTheSmallPlanTheThousandAndFirstItemIsRefused() {
        masukMasterUji("Small")
        // Exactly 1000 active items fill the Small plan, so the next save must be refused.
        runBlocking { db.barangDao().upsert((1..1000).map { BarangEntity("BL$it", "BL$it", "Isi $it") }) }
        buka()
        rule.ketik("Kode", "BL-BARU")
        rule.ketik("Nama", "Satu Lagi")
        rule.klik("Simpan")
        rule.tungguTeks("Batas Paket Tercapai")
        assertNull(runBlocking { db.barangDao().selectByKode("BL-BARU") })
        // The seeded items are then marked deleted.
        runBlocking { (1..1000).forEach { db.barangDao().softDelete("BL$it", 1) } }
    }

    @Test
    fun aPharmacyItemKeepsItsBatchAndDrugData() {
        buka("APOTEK")
        rule.ketik("Kode", "OB1")
        rule.ketik("Nama", "Parasetamol")
        rule.ketik("No. Batch", "BT-7")
        // A date typed as d/M/yyyy without leading zeros is stored in ISO form: 5/3/2027 becomes
        // 2027-03-05.
        rule.ketik("Tgl Expired (dd/MM/yyyy)", "5/3/2027")
        rule.ketik("Stok Batch", "20")
        rule.ketik("Kategori Obat", "Obat Bebas")
        rule.ketik("Dosis", "3x1")
        rule.klik("Simpan")
        rule.tungguTeks("Data berhasil disimpan")
        val batch = runBlocking { db.batchStockDao().selectByKodeBarang("OB1") }.single()
        assertEquals("BT-7" to "2027-03-05", batch.noBatch to batch.tglExpired)
        assertEquals(20.0, batch.stok, 0.0)
        val farmasi = runBlocking { db.barangFarmasiDao().selectByBarang("OB1") }!!
        assertEquals("Obat Bebas" to "3x1", farmasi.kategoriObat to farmasi.dosis)
    }

    @Test
    fun aRestaurantItemStoresItsPictureAsJpeg() {
        SessionManager.getInstance().saveCurrentPerusahaan(PerusahaanEntity("P1", "Toko Uji", tipeUsaha = "F&B"))
        // A 900 × 600 RGB PNG is written to a temporary file to act as the menu picture.
        val png = File.createTempFile("menu", ".png").apply { ImageIO.write(BufferedImage(900, 600, BufferedImage.TYPE_INT_RGB), "png", this) }
        val c = BarangController(RepositoryHelper.switcher, SessionManager.getInstance(), CoroutineScope(Dispatchers.Default))
        c.barang = c.barang.copy(kode = "MN1", nama = "Nasi Goreng", gambarPath = png.path)
        // saveBarang is called directly with a no-op callback and returns true on this save.
        assertTrue(runBlocking { c.saveBarang({ _, _ -> }, null) })
        val blob = runBlocking { db.barangRestoranDao().selectByKodeBarang("MN1") }!!.gambarBlob!!
        // The stored picture is 600 pixels wide, narrower than the 900-pixel source.
        assertEquals(600, ImageIO.read(blob.inputStream()).width)
        // JPEG data starts with the marker bytes FF D8, so the second byte shows the blob is JPEG.
        assertEquals(0xD8.toByte(), blob[1])
    }

    @Test
    fun variantsAreAddedEditedAndDeletedAndTheStoreStockFollowsThem() {
        runBlocking { db.barangDao().upsert(BarangEntity("B-KAOS", "KAOS1", "Kaos Polos", harga = 50000.0)) }
        buka()
        rule.klik("Kaos Polos")
        rule.klik("Varian")
        rule.klik("TAMBAH")
        rule.ketik("Atribut 1", "Warna")
        rule.ketik("Nilai 1 *", "Merah")
        rule.ketik("Stok", "4")
        rule.klik("SIMPAN")
        rule.tungguTeks("Varian disimpan")
        // The variant keeps its first attribute name and value as entered.
        val varian = runBlocking { db.barangVarianDao().selectAll() }.single { it.kodeBarang == "KAOS1" }
        assertEquals("Warna" to "Merah", varian.atribut1 to varian.nilai1)
        // The variant's stock of 4 is written to the item's TK stock.
        assertEquals(4.0, stokToko("KAOS1").stok, 0.0)

        rule.tungguTeks("(Warna: Merah)", substring = true)
        rule.onAllNodesWithText("(Warna: Merah)", substring = true).onFirst().performClick()
        rule.tungguTeks("Edit Varian")
        rule.ketik("Stok", "6")
        rule.klik("SIMPAN")
        // The edit dialog closing is the sign the save finished.
        rule.waitUntil(30_000) { rule.onAllNodesWithText("Edit Varian").fetchSemanticsNodes().isEmpty() }
        // Editing the variant's stock to 6 sets the TK stock to 6 rather than adding to it.
        assertEquals(6.0, stokToko("KAOS1").stok, 0.0)

        rule.lewatiPesan()
        rule.onNodeWithContentDescription("Hapus").performClick()
        rule.tungguTeks("Hapus Varian?")
        rule.klik("HAPUS")
        rule.tungguTeks("Varian dihapus")
        // With its only variant deleted, the item's TK stock falls to 0.
        assertEquals(0.0, stokToko("KAOS1").stok, 0.0)
    }
}
