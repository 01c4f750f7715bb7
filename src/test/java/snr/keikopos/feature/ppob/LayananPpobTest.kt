/*
 * Checks the PLN customer check of the sales screen after masukPpobUji and a price load. It also
 * checks the rules for the store's PPOB sale price and filter text.
 */
package snr.keikopos.feature.ppob

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import snr.keikopos.App
import snr.keikopos.AturanUji
import snr.keikopos.feature.master.MasterFullScreenBinding
import snr.keikopos.feature.master.ketik
import snr.keikopos.feature.master.klik
import snr.keikopos.feature.transaksi.penjualan.PenjualanScreen
import snr.keikopos.shared.ppob.HargaKhususProdukPpob
import snr.keikopos.shared.ppob.LayananPpob
import snr.keikopos.shared.ppob.SaringanJualPpob
import snr.keikopos.tungguTeks

/** The PLN customer check of the sales screen against the provider, and the rules of the store's PPOB prices and filter. */
class LayananPpobTest {
    @get:Rule
    val rule = AturanUji()

    @Test
    fun aPlnTokenJoinsTheCartOnceTheProviderKnowsTheIdTypedWithALeadingZero() {
        masukPpobUji()
        // Prices are loaded before the screen opens, so the product "pln20" is listed.
        runBlocking { LayananPpob.ambilHarga() }
        rule.setContent { App(MasterFullScreenBinding("penjualan") { PenjualanScreen(it) }) }
        rule.klik("Harga PPOB")
        rule.klik("pln20")
        rule.ketik("ID Pelanggan / IDPEL PLN", "99999999999")
        rule.klik("Cek IDPEL")
        // An id the provider does not know is refused with this message.
        rule.tungguTeks("tidak dikenali IAK", substring = true)
        rule.ketik("ID Pelanggan / IDPEL PLN", "012345678901")
        rule.klik("Cek IDPEL")
        // With the leading zero typed, the id is accepted, and the cart line shows it as
        // 12345678901 together with the customer's name.
        rule.tungguTeks("PLN Token PLN 20.000 12345678901 BUDI SANTOSO")
    }

    @Test
    fun aMarginRoundsToRp500AndAPickedSuggestionReplacesTheNameBeingTyped() {
        // With a rupiah margin, 10,150 + 1,000 = 11,150 comes out as 11,000, a multiple of 500. A
        // fixed price ignores the base.
        assertEquals(11_000.0, HargaKhususProdukPpob("s10", HargaKhususProdukPpob.RUPIAH, 1_000.0).hargaJual(10_150.0), 0.0)
        assertEquals(7_000.0, HargaKhususProdukPpob("s5", HargaKhususProdukPpob.TETAP, 7_000.0).hargaJual(5_900.0), 0.0)
        // A picked suggestion replaces the partly typed last item "da". A pick that is not among
        // the options is kept as it is.
        assertEquals("PULSA,DATA", SaringanJualPpob.gabungPilihan("PULSA,da", "DATA", listOf("PULSA", "DATA")))
        assertEquals("PULSA,dat", SaringanJualPpob.gabungPilihan("PULSA,da", "PULSA,dat", listOf("PULSA", "DATA")))
    }
}
