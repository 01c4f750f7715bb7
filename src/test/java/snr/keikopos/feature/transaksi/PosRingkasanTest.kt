/*
 * Checks the POS bill summary and the PLN number check as plain function calls, with no database
 * or screen. The bill test traces three sale lines through hitungRingkasanPos. The PLN test hands
 * cekIdpelPln a stub for the IAK inquiry that records every number it is asked about, so the order
 * of tries and how reply codes and exceptions turn into Valid or TidakValid can be checked.
 */
package snr.keikopos.feature.transaksi

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import snr.keikopos.feature.transaksi.penjualan.StatusCekPln
import snr.keikopos.feature.transaksi.penjualan.cekIdpelPln
import snr.keikopos.feature.transaksi.penjualan.jenisNomorPln
import snr.keikopos.feature.transaksi.penjualan.validasiIdpelPln
import snr.keikopos.feature.transaksi.penjualan.controller.daftarNominalCepatTunai
import snr.keikopos.feature.transaksi.penjualan.controller.hitungRingkasanPos
import snr.keikopos.models.JualDetailModel
import snr.keikopos.shared.network.IAKData
import snr.keikopos.shared.network.IAKResponse

/** The POS bill (totals, card charge, PPN, change) and the PLN customer check. */
class PosRingkasanTest {
    private fun baris(subTotal: Double, diskon: Double = 0.0, bkp: Int? = null, hapus: Int = 0) =
        JualDetailModel(qty = 1.0, harga = subTotal, subTotal = subTotal, subDiscount = diskon, bkp = bkp, isDeleted = hapus)

    @Test
    fun theBillLeavesDeletedLinesOutSharesTheHeaderDiscountOverTaxedLinesAndClampsTheCharge() {
        // The taxed line is 70,000 − 10,000 = 60,000. The 9,000 header discount is shared over the
        // 90,000 live total, so the taxed line's 6,000 share gives the 54,000 base, and 5,940 is
        // 11 % of it. The deleted 99,000 line counts nowhere.
        val items = listOf(baris(70_000.0, 10_000.0, bkp = 1), baris(30_000.0, bkp = 0), baris(99_000.0, hapus = 1))
        val r = hitungRingkasanPos(items, discAkhirRp = 9_000.0, cashRp = 50_000.0, cardRp = 40_000.0, pointRp = 0.0, chargePersen = 20.0)
        assertEquals(2, r.jumlahItem)
        assertEquals(54_000.0, r.dpp, 0.0)
        assertEquals(5_940.0, r.ppn, 0.0)
        assertEquals(8_100.0, r.chargeKartuRp, 0.0)
        assertEquals(89_100.0, r.grandTotal, 0.0)
        // The 900 change is the 90,000 paid in cash and card less the 89,100 total.
        assertEquals(900.0, r.kembalian, 0.0)
        assertEquals(0.0, r.kurangBayar, 0.0)

        val lain = hitungRingkasanPos(listOf(baris(120_000.0)), 0.0, 100_000.0, 0.0, 0.0, dppNilaiLainAktif = true)
        // With dppNilaiLainAktif the base is 11/12 of 120,000 and the PPN is 12 % of that base.
        // The 20,000 short is 120,000 less the 100,000 cash, so the PPN is not added to what is
        // due.
        assertEquals(listOf(110_000.0, 13_200.0, 20_000.0), listOf(lain.dpp, lain.ppn, lain.kurangBayar))
        assertEquals(listOf(37_500.0, 40_000.0, 50_000.0, 100_000.0), daftarNominalCepatTunai(37_500.0))
        assertTrue(daftarNominalCepatTunai(0.0).isEmpty())
    }

    @Test
    fun aPlnNumberIsCheckedBeforeTheInquiryAndTriesItsShortFormOnlyOnRc14() = runBlocking {
        assertEquals("IDPEL PLN harus 11–12 digit, tetapi yang diisi 3 digit. Periksa lagi nomornya.", validasiIdpelPln("123"))
        val dicoba = mutableListOf<String>()
        val hasil = cekIdpelPln("012345678901") { no ->
            dicoba += no
            // Only the leading-zero form gets reply code 14, so the second recorded call must be
            // the 11-digit form without its zero.
            if (no.startsWith("0")) IAKResponse(rc = "14")
            else IAKResponse(rc = "00", iakData = IAKData(subscriber_id = no, meter_no = "012345678901", name = "ANI"))
        }
        assertEquals(listOf("012345678901", "12345678901"), dicoba)
        assertEquals("Nomor Meter", jenisNomorPln((hasil as StatusCekPln.Valid).hasil))

        dicoba.clear()
        // Code 16 ends after the first try, with no short form attempted.
        val ditolak = cekIdpelPln("012345678901") { dicoba += it; IAKResponse(rc = "16") }
        assertEquals(1, dicoba.size)
        assertTrue((ditolak as StatusCekPln.TidakValid).pesan.contains("tidak cocok dengan produk PLN"))
        val putus = cekIdpelPln("12345678901") { throw java.io.IOException("putus") }
        assertTrue((putus as StatusCekPln.TidakValid).pesan.startsWith("Gagal menghubungi IAK: putus"))
    }
}
