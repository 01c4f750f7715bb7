package snr.keikopos.feature.ppob

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import snr.keikopos.feature.transaksi.penjualan.StatusCekPln
import snr.keikopos.feature.transaksi.penjualan.cekIdpelPln
import snr.keikopos.shared.ppob.HargaKhususProdukPpob
import snr.keikopos.shared.ppob.LayananPpob
import snr.keikopos.shared.ppob.SaringanJualPpob

/** The PLN customer check of the sales screen against the provider, and the rules of the store's PPOB prices and filter. */
class LayananPpobTest {
    @Test
    fun aPlnIdTypedWithALeadingZeroIsFoundByTheProviderUnderItsShortForm() = runBlocking {
        masukPpobUji()
        val hasil = cekIdpelPln("012345678901") { LayananPpob.inquiryPln(it) }
        assertEquals("BUDI SANTOSO", (hasil as StatusCekPln.Valid).hasil.name)
        val tidak = cekIdpelPln("99999999999") { LayananPpob.inquiryPln(it) }
        assertEquals(true, (tidak as StatusCekPln.TidakValid).pesan.contains("tidak dikenali IAK"))
    }

    @Test
    fun aMarginRoundsToRp500AndAPickedSuggestionReplacesTheNameBeingTyped() {
        assertEquals(11_000.0, HargaKhususProdukPpob("s10", HargaKhususProdukPpob.RUPIAH, 1_000.0).hargaJual(10_150.0), 0.0)
        assertEquals(7_000.0, HargaKhususProdukPpob("s5", HargaKhususProdukPpob.TETAP, 7_000.0).hargaJual(5_900.0), 0.0)
        assertEquals("PULSA,DATA", SaringanJualPpob.gabungPilihan("PULSA,da", "DATA", listOf("PULSA", "DATA")))
        assertEquals("PULSA,dat", SaringanJualPpob.gabungPilihan("PULSA,da", "PULSA,dat", listOf("PULSA", "DATA")))
    }
}
