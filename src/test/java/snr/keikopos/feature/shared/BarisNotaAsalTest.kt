/*
 * Checks how sale and purchase detail rows become BarisNotaAsal lines and how a unit finds its
 * line. A sale line whose 12 000 discount exceeds its 10 000 price ends at 0.0 with konversi 0
 * turned into 1. The sale line with a null qty is left out. A purchase line at 8 000 less 500 ends
 * at 7 500. Unit lookup goes by unitId, then by purchase number, then by code.
 */
package snr.keikopos.feature.shared

import org.junit.Assert.assertEquals
import org.junit.Test
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BeliDetailEntity
import snr.keikopos.db.entities.JualDetailEntity

class BarisNotaAsalTest {
    @Test
    fun invoiceLinesLoseTheirDiscountAndAUnitFindsItsLineByIdThenPurchaseThenCode() {
        val jual = listOf(
            JualDetailEntity("J1", "KAIN", qty = 2.0, harga = 10_000.0, discount = 12_000.0, konversi = 0.0, unitId = "U1"),
            JualDetailEntity("J1", "BENANG", qty = null, harga = 1_000.0),
        ).toBarisNotaAsalJual()
        assertEquals(listOf(Triple("KAIN", 0.0, 1.0)), jual.map { Triple(it.kodeBarang, it.harga, it.konversi) })

        val beli = listOf(
            BeliDetailEntity("B7", "KAIN", qty = 3.0, hpp = 8_000.0, discount = 500.0),
            BeliDetailEntity("B8", "KAIN", qty = 4.0, hpp = 8_000.0),
        ).toBarisNotaAsalBeli()
        assertEquals(listOf(7_500.0, 8_000.0), beli.map { it.harga })

        val semua = jual + beli
        assertEquals("J1", semua.untukUnit(BarangUnitEntity("U1", "KAIN"))?.noTrx)
        assertEquals("B8", semua.untukUnit(BarangUnitEntity("U9", "KAIN", noTrxBeli = "B8"))?.noTrx)
        assertEquals("J1", semua.untukUnit(BarangUnitEntity("U9", "KAIN"))?.noTrx)
        // With purchase B7 named, only its 3 count. With a unit id and no purchase number, both
        // KAIN lines give 3 + 4 = 7.
        assertEquals(3.0, beli.qtyNotaUntukUnit(null, "KAIN", "B7"), 0.0)
        assertEquals(7.0, beli.qtyNotaUntukUnit("U9", "KAIN"), 0.0)
    }
}
