/*
 * Computes a POS bill summary and quick cash suggestions from cart lines, and adds
 * Indonesian-named shortcuts over PenjualanUiController. hitungRingkasanPos works in one pass: it
 * drops deleted lines, subtracts item and header discounts, adds the card charge, derives DPP and
 * PPN from the taxable share, then compares payments with the grand total. The extensions hold no
 * state of their own and only forward to controller members.
 */
package snr.keikopos.feature.transaksi.penjualan.controller

import kotlin.math.ceil
import snr.keikopos.models.JualDetailModel

fun hitungRingkasanPos(
    items: List<JualDetailModel>,
    discAkhirRp: Double,
    cashRp: Double,
    cardRp: Double,
    pointRp: Double,
    chargePersen: Double = 0.0,
    dppNilaiLainAktif: Boolean = false,
): PosRingkasanTagihan {
    // Only lines whose isDeleted equals 0 count toward any total below.
    val validItems = items.filter { it.isDeleted == 0 }

    val jumlahItem = validItems.size
    val totalQty = validItems.sumOf { it.qty ?: 0.0 }
    // When subTotal is null the line value falls back to harga × qty, with each null taken as 0;
    // dasarBkp uses the same fallback.
    val subTotalBruto = validItems.sumOf { it.subTotal ?: ((it.harga ?: 0.0) * (it.qty ?: 0.0)) }
    val totalDiskonItem = validItems.sumOf { it.subDiscount ?: 0.0 }
    val diskonAkhir = discAkhirRp.coerceAtLeast(0.0)

    // tagihanBersih sudah dikurangi diskon akhir (header).
    val totalSetelahDiskonItem = (subTotalBruto - totalDiskonItem).coerceAtLeast(0.0)
    val tagihanBersih = (totalSetelahDiskonItem - diskonAkhir).coerceAtLeast(0.0)
    // Persen charge kartu dibatasi 0-10%.
    val persenChargeDipakai = chargePersen.coerceIn(0.0, 10.0)
    // Example: tagihanBersih 100,000 with chargePersen 2.5 gives round(2,500.0) = 2,500; an input
    // of 15 is clamped to 10.
    val chargeKartuRp = if (persenChargeDipakai > 0.0 && tagihanBersih > 0.0) {
        kotlin.math.round(tagihanBersih * persenChargeDipakai / 100.0)
    } else {
        0.0
    }
    // grandTotal menyertakan charge kartu.
    val grandTotal = tagihanBersih + chargeKartuRp

    // Pajak mengikuti dasar pengenaan pajak dari item ber-BKP:
    // BKP = sum(sub_total - sub_discount) pada item ber-BKP. Bila nota tidak punya jejak BKP
    // sama sekali, seluruh item dikenakan PPN.
    val adaBkp = validItems.any { it.bkp != null }
    // If any line has a non-null bkp, only lines with bkp == 1 are taxable; if every bkp is null,
    // all lines are.
    val bkpItems = if (adaBkp) validItems.filter { it.bkp == 1 } else validItems
    val dasarBkp = bkpItems.sumOf {
        (it.subTotal ?: ((it.harga ?: 0.0) * (it.qty ?: 0.0))) - (it.subDiscount ?: 0.0)
    }
    // Disc khusus header dibagi proporsional terhadap porsi BKP, agar DPP ikut terdampak.
    val porsiDiscBkp = if (totalSetelahDiskonItem > 0.0 && dasarBkp > 0.0) {
        // Example: diskonAkhir 10,000 with dasarBkp 60,000 out of 100,000 after item discounts
        // moves 6,000 of the header discount onto the taxable base.
        diskonAkhir * (dasarBkp / totalSetelahDiskonItem)
    } else {
        0.0
    }
    val dasarBkpSetelahDisc = (dasarBkp - porsiDiscBkp).coerceAtLeast(0.0)

    // The card charge never enters the tax base, and dpp and ppn are reported but not added into
    // grandTotal.
    val (dpp, ppn) = if (dasarBkpSetelahDisc <= 0.0) {
        0.0 to 0.0
    } else if (dppNilaiLainAktif) {
        // DPP nilai lain: 11/12 dari dasar, PPN 12% dari DPP yang sudah dibulatkan.
        val d = kotlin.math.round(dasarBkpSetelahDisc * 11.0 / 12.0 * 100.0) / 100.0
        // Example: a base of 120,000 gives DPP 110,000.00 and PPN 13,200.00.
        val p = kotlin.math.round(d * 0.12 * 100.0) / 100.0
        d to p
    } else {
        // Mode normal: DPP sama dengan dasar, PPN 11%.
        val d = kotlin.math.round(dasarBkpSetelahDisc * 100.0) / 100.0
        // Example: a base of 100,000 gives DPP 100,000.00 and PPN 11,000.00.
        val p = kotlin.math.round(d * 0.11 * 100.0) / 100.0
        d to p
    }
    // Negative payment inputs count as zero.
    val totalDibayar = cashRp.coerceAtLeast(0.0) + cardRp.coerceAtLeast(0.0) + pointRp.coerceAtLeast(0.0)
    val selisih = totalDibayar - grandTotal

    val kembalian = if (selisih > 0.0) selisih else 0.0
    // At most one of kembalian and kurangBayar is above zero; both are 0 when payment exactly
    // matches grandTotal.
    val kurangBayar = if (selisih < 0.0) -selisih else 0.0

    return PosRingkasanTagihan(
        jumlahItem = jumlahItem,
        totalQty = totalQty,
        subTotalBruto = kotlin.math.round(subTotalBruto * 100.0) / 100.0,
        totalDiskonItem = kotlin.math.round(totalDiskonItem * 100.0) / 100.0,
        diskonAkhir = kotlin.math.round(diskonAkhir * 100.0) / 100.0,
        dpp = dpp,
        ppn = ppn,
        chargeKartuRp = chargeKartuRp,
        grandTotal = kotlin.math.round(grandTotal * 100.0) / 100.0,
        totalDibayar = kotlin.math.round(totalDibayar * 100.0) / 100.0,
        kembalian = kotlin.math.round(kembalian * 100.0) / 100.0,
        kurangBayar = kotlin.math.round(kurangBayar * 100.0) / 100.0
    )
}

fun daftarNominalCepatTunai(grandTotal: Double): List<Double> {
    // A zero or negative total yields no suggestions.
    if (grandTotal <= 0.0) return emptyList()

    val hasil = mutableListOf<Double>()
    hasil.add(grandTotal)

    val kelipatan = listOf(5_000.0, 10_000.0, 20_000.0, 50_000.0, 100_000.0)
    for (step in kelipatan) {
        val kandidat = ceil(grandTotal / step) * step
        // A multiple equal to the total is skipped because the total itself is already the first
        // entry.
        if (kandidat > grandTotal) hasil.add(kandidat)
    }

    val lembarStandar = listOf(10_000.0, 20_000.0, 50_000.0, 100_000.0)
    for (lembar in lembarStandar) {
        if (lembar > grandTotal) hasil.add(lembar)
    }

    if (grandTotal > 100_000.0) {
        // Example: 150,000 gives (2 + 1) × 100,000 = 300,000; an exact 200,000 also gives 300,000.
        val next100k = (ceil(grandTotal / 100_000.0) + 1) * 100_000.0
        hasil.add(next100k)
    }

    // Example: 37,500 gives 37,500, 40,000, 50,000 and 100,000 once duplicates are removed and the
    // list is sorted ascending.
    return hasil.distinct().sorted()
}

/**
 * Each getter reads the controller property on every access, so the value always follows the
 * controller's current state.
 */
val PenjualanUiController.noNota: String
    get() = noTrx

val PenjualanUiController.namaCustomer: String
    get() = customerNama

val PenjualanUiController.jumlahNotaDitahan: Int
    get() = pendingCount

val PenjualanUiController.items: List<JualDetailModel>
    get() = cartItems

val PenjualanUiController.jumlahBayarTunai: String
    get() = cashInput

val PosRingkasanTagihan.jumlahBaris: Int
    get() = jumlahItem

/**
 * These shortcuts only forward to the controller handler; increaseQty and decreaseQty fix delta at
 * +1.0 and -1.0, while ubahQty passes any delta through.
 */
fun PenjualanUiController.submitPencarianCepat() = onSubmitScanOrKode()

fun PenjualanUiController.ubahQty(index: Int, delta: Double) = onUpdateItemQty(index, delta)

fun PenjualanUiController.hapusItem(index: Int) = onRemoveItem(index)

fun PenjualanUiController.tahanNota() = onTahanNota()

fun PenjualanUiController.prosesSimpanDanCetak() = onSimpanDanCetak()

fun PenjualanUiController.tutupLayar() = onBatalAtauBersihkan()

fun PenjualanUiController.increaseQty(index: Int) = onUpdateItemQty(index, 1.0)

fun PenjualanUiController.decreaseQty(index: Int) = onUpdateItemQty(index, -1.0)

fun PenjualanUiController.removeItem(index: Int) = onRemoveItem(index)
