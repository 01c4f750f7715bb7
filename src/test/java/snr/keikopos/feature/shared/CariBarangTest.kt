/*
 * Tests CariBarang on both catalogue sources. init seeds 20 Reguler Kopi items priced 5 000 + n,
 * two Jasa items and one Varian 1 item, stock for K01 at two locations, a batch for K02 and
 * supplier S1. The first test points cloud mode at a port with no server, and the local catalogue
 * is shown: 22 items over two pages, a type filter, search and Enter. The second uses the test
 * server's tenant database, where the variant item is also left out. The third checks multi-select
 * with quantities and prices, plus the stock, batch and supplier text on a row.
 */
package snr.keikopos.feature.shared

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.LayarUji
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.server.portUji
import snr.keikopos.server.tenantDbUji
import snr.keikopos.server.tenantUji
import snr.keikopos.siapkanFolderUji
import snr.keikopos.tungguTeks

class CariBarangTest {
    @get:Rule
    val rule = AturanUji()

    init {
        siapkanFolderUji()
        runBlocking {
            val db = DatabaseHelper.getDatabase()
            db.barangDao().upsert(
                (1..20).map { BarangEntity("K$it", "K%02d".format(it), "Kopi %02d".format(it), tipeProduk = "Reguler", harga = 5_000.0 + it, supplier = if (it == 1) "S1" else null) } +
                    listOf(
                        BarangEntity("T1", "T01", "Teh Melati", tipeProduk = "Jasa", harga = 3_000.0),
                        BarangEntity("T2", "T02", "Teh Hijau", tipeProduk = "Jasa", harga = 3_500.0),
                        BarangEntity("V1", "V01", "Kopi Varian", tipeProduk = "Varian 1"),
                    )
            )
            // K01 has 7 at TK and 3 at GD, which the row shows as Σ 10.
            db.stockDao().upsert(listOf(StockEntity("K01_TK", "K01", "TK", stok = 7.0), StockEntity("K01_GD", "K01", "GD", stok = 3.0)))
            db.batchStockDao().upsert(listOf(BatchStockEntity("BT1", "K02", "BT1", "GD", null, 5.0)))
            db.supplierDao().upsert(listOf(SupplierModel("S1", "S1", "Sumber Makmur")))
        }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun withTheServerAwayTheLocalCataloguePagesSearchesFiltersByTypeAndEnterPicks() {
        val session = SessionManager.getInstance()
        session.muEmail = "toko@contoh.id"
        session.operationMode = "CLOUD_VPS"
        // ServerSocket(0) takes a free port and use closes it at once, so the URL names a port
        // with no server listening.
        session.cloudServerUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}"
        var dipilih: v_BarangModel? = null
        rule.setContent { App(LayarUji { CariBarang(onItemClick = { dipilih = it }) }) }
        // 20 Kopi + 2 Jasa = 22. Kopi Varian is not counted and not shown.
        rule.tungguTeks("22 Barang")
        rule.onNodeWithText("Halaman 1 / 2").assertExists()
        rule.onNodeWithText("Kopi Varian").assertDoesNotExist()
        rule.onNodeWithText("Berikutnya ›").performClick()
        rule.tungguTeks("Halaman 2 / 2")

        rule.onNodeWithText("Jasa").performClick()
        rule.tungguTeks("2 Barang")
        val cari = rule.onNode(hasSetTextAction())
        cari.performTextInput("hijau")
        rule.tungguTeks("1 Barang")
        // Enter picks the only remaining match, T02.
        cari.performKeyInput { pressKey(Key.Enter) }
        assertEquals("T02", dipilih?.kode)
    }

    @Test
    fun theServersCatalogueLeavesOutVariantTypesAsTheLocalOneDoes() {
        val email = tenantUji()
        runBlocking {
            tenantDbUji(email).barangDao().upsert(listOf(BarangEntity("S1", "S01", "Susu Server", tipeProduk = "Reguler"),
                BarangEntity("V2", "V02", "Susu Varian", tipeProduk = "Varian 1")))
        }
        // Points the session at the test server's port with a token for the tenant seeded above.
        val session = SessionManager.getInstance().apply { muEmail = email; operationMode = "CLOUD_VPS"; cloudServerUrl = "http://127.0.0.1:$portUji"; jwtToken = "tok" }
        try {
            rule.setContent { App(LayarUji { CariBarang(onItemClick = {}) }) }
            rule.tungguTeks("Susu Server")
            rule.onNodeWithText("Susu Varian").assertDoesNotExist()
        } finally {
            // muEmail is cleared even when an assertion fails.
            session.muEmail = null
        }
    }

    @Test
    fun checkedItemsGoToTheCartWithTheirQuantityAndEachRowShowsItsStockBatchesAndSupplier() {
        // multiSelect is set on the session as well as passed to CariBarang.
        SessionManager.getInstance().multiSelect = true
        var keranjang: Map<String, Triple<v_BarangModel, Double, Double>>? = null
        rule.setContent {
            App(LayarUji {
                CariBarang(onItemClick = {}, multiSelect = true, showHargaInput = true, onMultiSelectWithHarga = { keranjang = it })
            })
        }
        rule.tungguTeks("Kopi 01")
        rule.onNodeWithText("Σ 10").assertExists()
        rule.onNodeWithText("Batch BT1=5", substring = true).assertExists()
        rule.onNodeWithText("Sumber Makmur", substring = true).assertExists()

        rule.onNodeWithText("Kopi 01").performClick()
        // Clicking "6" after selecting Kopi 01 gives it quantity 6, as the final map shows.
        rule.onNodeWithText("6").performClick()
        rule.onNodeWithText("Kopi 02").performClick()
        rule.onNodeWithText("2 Dipilih").assertExists()
        rule.onNodeWithText("TAMBAH 2 BARANG KE CART").performClick()
        // K02 was only checked, so it goes with quantity 1. Each entry carries the item's own
        // price, 5 001 and 5 002.
        assertEquals(mapOf("K01" to (6.0 to 5_001.0), "K02" to (1.0 to 5_002.0)), keranjang?.mapValues { it.value.second to it.value.third })
    }
}
