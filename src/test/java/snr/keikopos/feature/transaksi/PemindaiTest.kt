/*
 * Drives the purchase and sales screens under a Compose test rule and checks that a code entered
 * through each screen's scan dialog loads the matching item by name. Each test instance prepares
 * the test folder, switches to a tenant named from the nanosecond clock, signs in for the master
 * screens and stores one item, Kaos, under code K1.
 */
package snr.keikopos.feature.transaksi

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.data.AppSettingService
import snr.keikopos.feature.master.MasterFullScreenBinding
import snr.keikopos.feature.master.isian
import snr.keikopos.feature.master.ketik
import snr.keikopos.feature.master.klik
import snr.keikopos.feature.master.masukMasterUji
import snr.keikopos.feature.master.tekanEnter
import snr.keikopos.feature.transaksi.pembelian.PembelianScreen
import snr.keikopos.feature.transaksi.penjualan.PenjualanScreen
import snr.keikopos.models.BarangModel
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.siapkanFolderUji
import snr.keikopos.tungguTeks

/** The scanner buttons of the purchase and sales screens: the code read goes into the code field and is submitted. */
class PemindaiTest {
    @get:Rule
    val rule = AturanUji()

    init {
        siapkanFolderUji()
        // Building the tenant name from the nanosecond clock gives each instance a different
        // tenant.
        AppSettingService().tenantAktif = "uji-${System.nanoTime()}@toko.id"
        masukMasterUji()
        runBlocking { BarangRepository().saveBarang(BarangModel("B1", "K1", "Kaos", hpp = 9_000.0, harga = 20_000.0)) }
    }

    /**
     * Types the code by hand in place of a camera read and presses Enter on the field. The scan
     * dialog must already be open, which the wait for its title checks.
     */
    private fun pindai(kode: String) {
        rule.tungguTeks("Scan Barcode")
        rule.ketik("Barcode / kode barang", kode)
        rule.isian("Barcode / kode barang").tekanEnter()
    }

    @Test
    fun thePurchaseScannerFillsTheInputRow() {
        rule.setContent { App(MasterFullScreenBinding("pembelian") { PembelianScreen(it) }) }
        rule.tungguTeks("Faktur Pembelian")
        // On the purchase screen the camera button is found by its content description. On the
        // sales screen it is found by its text.
        rule.onNodeWithContentDescription("Scan Kamera").performClick()
        pindai("K1")
        rule.tungguTeks("Kaos")
    }

    @Test
    fun theSalesCameraButtonPutsTheItemInTheCart() {
        rule.setContent { App(MasterFullScreenBinding("penjualan") { PenjualanScreen(it) }) }
        rule.klik("Kamera")
        pindai("K1")
        rule.tungguTeks("Kaos")
    }
}
