/*
 * Calls the journal helpers directly with small literal inputs and checks their exact results:
 * expedition payment summaries, stock-opname adjustment pairs, PPN rules for sales and purchase
 * returns, and daily journal ids with an index grouped by date. No database or screen is involved.
 */
package snr.keikopos.feature.akuntansi

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import snr.keikopos.feature.akuntansi.jurnal.AturanPpnJurnal
import snr.keikopos.feature.akuntansi.jurnal.BarisBayarExpedisi
import snr.keikopos.feature.akuntansi.jurnal.BarisPenyesuaianStok
import snr.keikopos.feature.akuntansi.jurnal.RingkasanBayarExpedisi
import snr.keikopos.feature.akuntansi.jurnal.barisPenyesuaianStok
import snr.keikopos.feature.akuntansi.jurnal.idHarianJurnal
import snr.keikopos.feature.akuntansi.jurnal.ringkasBayarExpedisi
import snr.sollero.feature.akuntansi.jurnal.IndeksPerTanggal

/** The journal rules of 004, each on data made for it. */
class AturanJurnalTest {
    @Test
    fun anExpeditionPaymentSplitsItsNetByMethodWithPph23KeptWithinTheGross() {
        // Method names are matched regardless of case and surrounding spaces. The tunai row's 120
        // is capped at its 100, so the totals are 600 gross and 100 + 4 + 6 = 110.
        val r = ringkasBayarExpedisi(listOf(
            BarisBayarExpedisi(100.0, 120.0, "tunai"), BarisBayarExpedisi(200.0, 4.0, " BG "),
            BarisBayarExpedisi(300.0, 6.0, "TRANSFER"), BarisBayarExpedisi(0.0, 0.0, "TUNAI"),
        ))
        // Nets per method: tunai 100 − 100 = 0, transfer 300 − 6 = 294 and BG 200 − 4 = 196. The
        // zero row adds nothing.
        assertEquals(RingkasanBayarExpedisi(600.0, 110.0, 0.0, 294.0, 196.0), r)
    }

    @Test
    fun anOpnameSurplusAndShortagePostBalancedPairs() {
        // A surplus of 50 debits 1301 and credits 5901. A shortage of 20 reverses the two
        // accounts. Each pair balances.
        assertEquals(
            listOf(
                BarisPenyesuaianStok("1301", 50.0, 0.0, "Penyesuaian Stok – Selisih Lebih (Opname)"),
                BarisPenyesuaianStok("5901", 0.0, 50.0, "Penyesuaian Stok – Selisih Lebih (Opname)"),
                BarisPenyesuaianStok("5901", 20.0, 0.0, "Penyesuaian Stok – Selisih Kurang (Opname)"),
                BarisPenyesuaianStok("1301", 0.0, 20.0, "Penyesuaian Stok – Selisih Kurang (Opname)"),
            ),
            barisPenyesuaianStok(50.0, 20.0, "1301", "5901"),
        )
        // Amounts as small as 0.01 and 0.005 produce no lines at all.
        assertTrue(barisPenyesuaianStok(0.01, 0.005, "1301", "5901").isEmpty())
    }

    @Test
    fun ppnRulesSplitRevenueReturnsAndTheirDebit() {
        assertFalse(AturanPpnJurnal.bolehBarisPpn(true, 0.01))
        assertFalse(AturanPpnJurnal.bolehBarisPpn(false, 100.0))
        // INCLUDED: 113000 − 2000 − 11000 = 100000. EXCLUDED takes off only the 2000, giving
        // 98000.
        assertEquals(100000.0, AturanPpnJurnal.pendapatanNota(113000.0, 2000.0, 11000.0, "INCLUDED"), 0.0)
        assertEquals(98000.0, AturanPpnJurnal.pendapatanNota(100000.0, 2000.0, 11000.0, "EXCLUDED"), 0.0)
        // With 70 given, 100 splits into 30 and 70. " Potong Nota", with its space trimmed, puts
        // the whole 100 in the third field.
        assertEquals(AturanPpnJurnal.DebitReturBeli(30.0, 70.0, 0.0), AturanPpnJurnal.debitRetur(100.0, 50.0, 70.0, "tunai"))
        assertEquals(AturanPpnJurnal.DebitReturBeli(0.0, 0.0, 100.0), AturanPpnJurnal.debitRetur(100.0, 50.0, 0.0, " Potong Nota"))
        // In each case the first field equals the second argument plus the fourth, and the third
        // field makes up the difference. For example, 100 + 2 = 102, and 102 + 11 − 105 = 8.
        assertEquals(AturanPpnJurnal.ReturBeliJurnal(100.0, 11.0, 0.0), AturanPpnJurnal.returBeli(111.0, 100.0, 11.0))
        assertEquals(AturanPpnJurnal.ReturBeliJurnal(102.0, 11.0, 8.0), AturanPpnJurnal.returBeli(105.0, 100.0, 11.0, 2.0))
        assertEquals(AturanPpnJurnal.ReturBeliJurnal(52.0, 0.0, 2.0), AturanPpnJurnal.returBeli(50.0, 50.0, 0.0, 2.0))
    }

    @Test
    fun dailyJournalIdsAndTheDayIndexTakeTheDateOfTheirFirstTenCharacters() {
        // The leading space is ignored, and the date gives AUTO260305 followed by the journal
        // kind.
        assertEquals("AUTO260305-JUAL", idHarianJurnal(" 2026-03-05 10:00", "JUAL"))
        // An unpadded date still gives 260305, and a sequence number of 2 adds "-2".
        assertEquals("AUTO260305-JUAL-2", idHarianJurnal("2026-3-5", "JUAL", 2))
        // Both 2026-03-05 entries fall on one date, and null and blank entries are skipped, so
        // there are two dates in all.
        val indeks = IndeksPerTanggal(listOf("2026-03-05 10:00", " 2026-03-05", "2026-03-06", null, "  "), { it })
        assertEquals(2, indeks.pada("2026-03-05").size)
        assertEquals(2, indeks.jumlahTanggal())
        assertTrue(indeks.pada("2026-03-07").isEmpty())
    }
}
