/*
 * Drives the PPOB settings screen after masukPpobUji, opened either from the Tools menu of the
 * main screen or on its own with buka. The tests cover activation by a mailed code, a deposit
 * request, and the sale filter. The saved filter is read back by CariMopulPriceController outside
 * the screen and found again in the store settings table.
 */
package snr.keikopos.feature.ppob

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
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
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.master.MasterFullScreenBinding
import snr.keikopos.feature.master.ketik
import snr.keikopos.feature.master.klik
import snr.keikopos.feature.shared.controller.CariMopulPriceController
import snr.keikopos.shared.ppob.LayananPpob
import snr.keikopos.tungguTeks

/** Tools → Pengaturan PPOB: activation by e-mail and code, deposit, and the sale filter the 006 picker reads back. */
class PengaturanPpobTest {
    @get:Rule
    val rule = AturanUji()

    private fun buka() = rule.setContent { App(MasterFullScreenBinding("pengaturan_ppob") { PengaturanPpobScreen(it) }) }

    @Test
    fun theProviderIsActivatedFromTheMenuByTheMailedCodeAfterAWrongOneIsRefused() {
        // Starts unactivated, so the screen asks for an e-mail and a code.
        val server = masukPpobUji(aktif = false)
        rule.setContent { App(MainScreen()) }
        rule.tungguTeks("Tools")
        // onFirst is used because "Tools" can show on more than one node.
        rule.onAllNodesWithText("Tools").onFirst().performClick()
        rule.klik("Pengaturan PPOB")
        rule.tungguTeks("Email usaha")
        rule.ketik("Email usaha", "toko@usaha.id")
        rule.ketik("No. WhatsApp", "0812")
        rule.klik("Kirim Kode")
        rule.tungguTeks("Kode verifikasi dikirim ke toko@usaha.id")
        rule.ketik("Kode verifikasi", "000000")
        rule.klik("Verifikasi")
        // A wrong code is refused before the right one is tried.
        rule.tungguTeks("Kode verifikasi salah")
        // The code that server.surel returns for this address.
        rule.ketik("Kode verifikasi", server.surel("toko@usaha.id")!!)
        rule.klik("Verifikasi")
        rule.tungguTeks("PPOB aktif: toko@usaha.id (agen AG1)")
        // Activation also sets the stored verification flag.
        assertTrue(AppSettingService().isPpobTerverifikasi)
    }

    @Test
    fun aDepositRequestShowsTheTransferWithItsNoteAndTheBalanceDoesNotRise() {
        val server = masukPpobUji()
        buka()
        rule.ketik("Nominal deposit", "100000")
        rule.klik("Ajukan Deposit")
        // The transfer is 100,000 plus a three-digit unique part, as the note checked below
        // states.
        rule.tungguTeks("Transfer Rp 100.100 — menunggu pengesahan admin")
        rule.onNodeWithText("nominal + 3 angka unik", substring = true).assertExists()
        rule.klik("Cek Saldo")
        // The request alone does not raise the balance.
        rule.tungguTeks("Saldo PPOB: Rp 0")
        // The server got exactly one deposit request.
        assertEquals(1, server.deposit.size)
    }

    @Test
    fun theSaleFilterOfAPresetOrTypedZoneIsSavedAndReadBackByThePricePicker() {
        masukPpobUji()
        // Loads the three-product catalog that the screen counts.
        runBlocking { LayananPpob.ambilHarga() }
        buka()
        rule.tungguTeks("Menampilkan 3 dari 3 produk katalog.")
        rule.klik("Voucher pulsa & data")
        rule.klik("Simpan")
        rule.tungguTeks("Menampilkan 2 dari 3 produk katalog.")
        val pemilih = CariMopulPriceController(RepositoryHelper.switcher)
        runBlocking { pemilih.muat() }
        // The picker reads the saved filter back and keeps only these two codes.
        assertEquals(listOf("ax5", "s10"), pemilih.semuaJual.map { it.kode }.sorted())
        rule.ketik("Zona dijual", "Bali")
        rule.klik("Simpan")
        // The typed zone narrows the catalog further and is stored under ppob.saringZona.
        rule.tungguTeks("Menampilkan 1 dari 3 produk katalog.")
        assertEquals("Bali", runBlocking { DatabaseHelper.getDatabase().settingTokoDao().selectByKode("ppob.saringZona")?.nilai })
    }
}
