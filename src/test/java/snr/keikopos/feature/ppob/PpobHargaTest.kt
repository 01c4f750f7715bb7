/*
 * Checks the PPOB price screen against a local ServerPulsa that masukPpobUji starts and points the
 * settings at, with the provider activated unless aktif is false. Each test opens Data → PPOB and
 * pulls the provider's list through the UI. One test narrows the list by chip, brand and search,
 * then sets a fixed price for one product. The other applies a margin in bulk, changes the
 * server's cost and pulls again. Both check the price that CariMopulPriceController loads for the
 * picker, so the screen's saved prices are shown to reach the picker's data.
 */
package snr.keikopos.feature.ppob

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.master.ketik
import snr.keikopos.feature.master.klik
import snr.keikopos.feature.master.masukMasterUji
import snr.keikopos.feature.masukPengguna
import snr.keikopos.feature.shared.controller.CariMopulPriceController
import snr.keikopos.services.ServerPulsa
import snr.keikopos.shared.ppob.LayananPpob
import snr.keikopos.siapkanFolderUji
import snr.keikopos.tungguTeks

/** Behind the user login with the PPOB rights, the provider's stand-in on this machine; activated when [aktif]. */
fun masukPpobUji(aktif: Boolean = true): ServerPulsa {
    siapkanFolderUji()
    // The tenant email includes System.nanoTime(), so each call to masukPpobUji works under a
    // tenant name of its own.
    AppSettingService().tenantAktif = "uji-${System.nanoTime()}@toko.id"
    masukMasterUji()
    val server = ServerPulsa()
    runBlocking {
        // The H-ADMIN row grants Penjualan, PpobHarga and Setting to the ADMIN role. It is
        // upserted before masukPengguna logs Admin in.
        DatabaseHelper.getDatabase().hakAksesDao().upsert(listOf(HakAksesEntity("H-ADMIN", "ADMIN", "Penjualan,PpobHarga,Setting")))
        masukPengguna(SessionManager.getInstance(), "Admin", "1234", false)
        AppSettingService().setAlamatPpob(server.url)
        // The flag is cleared before the optional register-and-verify steps, so with aktif = false
        // nothing in this function sets it again.
        AppSettingService().isPpobTerverifikasi = false
        if (aktif) {
            LayananPpob.daftar("toko@usaha.id", "0812")
            // The code passed to verifikasi is whatever the server returns from surel for that
            // email. The !! makes setup fail at once if the server has none.
            LayananPpob.verifikasi("toko@usaha.id", server.surel("toko@usaha.id")!!)
        }
    }
    return server
}

/** Data → PPOB: the provider's price list by chip, brand and search; the store's prices reach the 006 price picker. */
class PpobHargaTest {
    @get:Rule
    val rule = AturanUji()

    /**
     * JUnit 4 builds a new instance for each test method, so each test gets its own server, tenant
     * and login from this initializer.
     */
    private val server = masukPpobUji()

    /**
     * Builds a fresh controller on RepositoryHelper.switcher and loads it, which blocks until
     * done. It returns the sell price of the row whose kode matches. first throws if no row has
     * that code, which fails the test.
     */
    private fun hargaDiPemilih(kode: String) = CariMopulPriceController(RepositoryHelper.switcher)
        .also { runBlocking { it.muat() } }.semuaJual.first { it.kode == kode }.harga

    private fun bukaDanAmbil() {
        rule.setContent { App(MainScreen()) }
        rule.tungguTeks("Data")
        // More than one node can carry the text "Data", so the first match is the one clicked.
        rule.onAllNodesWithText("Data").onFirst().performClick()
        rule.klik("PPOB")
        rule.klik("Ambil dari Server")
        // Waiting for the count text confirms the pull finished and exactly three products arrived
        // before any test step runs.
        rule.tungguTeks("3 produk diambil dari server.")
    }

    @Test
    fun aProductIsFoundByChipBrandAndSearchAndItsPriceSetInTheSheetShowsInThePicker() {
        bukaDanAmbil()
        rule.klik("data (1)")
        rule.onNodeWithText("Telkomsel 10.000").assertDoesNotExist()
        rule.klik("AXIS")
        rule.tungguTeks("Axis 5 GB / 28 Hari (Bali - Nusa Tenggara Zona 1)")
        rule.klik("data (1)")
        rule.tungguTeks("Telkomsel 10.000")
        // Searching "pln" hides s10, and clearing the field restores the full list before its
        // price button is used.
        rule.ketik("Cari produk", "pln")
        rule.onNodeWithText("Telkomsel 10.000").assertDoesNotExist()
        rule.ketik("Cari produk", "")
        rule.onNodeWithContentDescription("Ubah harga s10").performClick()
        rule.ketik("Harga jual tetap", "12000")
        rule.klik("Simpan")
        rule.tungguTeks("1 harga disimpan.")
        rule.tungguTeks("Rp 12.000")
        // The picker reads exactly the 12 000 typed in the sheet, with a tolerance of 0.0.
        assertEquals(12_000.0, hargaDiPemilih("s10"), 0.0)
    }

    @Test
    fun aCategorysMarginIsSetInBulkAndStaysAcrossAReloadWithTheProvidersNewPrice() {
        bukaDanAmbil()
        rule.klik("Massal")
        rule.klik("pulsa")
        rule.ketik("Margin (Rp)", "1000")
        // The button text shows the bulk margin reaching one product in the pulsa category.
        rule.klik("TERAPKAN KE 1 PRODUK")
        rule.tungguTeks("1 harga disimpan.")
        assertEquals(11_000.0, hargaDiPemilih("s10"), 0.0)
        // Only the server's first product is replaced by a copy with cost 10 900. The next pull
        // has to pick up that change.
        server.produk[0] = server.produk[0].copy(harga = 10_900.0)
        rule.klik("Ambil dari Server")
        rule.tungguTeks("Modal Rp 10.900")
        // After the pull, the cost shows 10 900 and the picker price moves from 11 000 to 12 000.
        // So the bulk margin is still applied to the new cost rather than kept as the old fixed
        // price.
        assertEquals(12_000.0, hargaDiPemilih("s10"), 0.0)
    }
}
