package snr.keikopos.feature.produksi

/**
 * Hasil hitung retur hasil-titipan: nilai per pcs, nilai klaim, dan qty retur setelah diklem.
 */
data class KlaimReturRekanan(
    val hppKainPcs: Double,
    val feePcs: Double,
    val nilaiKlaim: Double,
    val qtyRetur: Double,
    /** qty diminta melewati sisa-bisa-retur; qty diklem, flag ini membuat UI menegur. */
    val terlebih: Boolean = false,
)

/**
 * Hitung klaim retur ke rekanan = (HPP-kain + fee) per pcs × qty retur:
 *  - **qty diklem ke sisa-bisa-retur** (selesai − sudah diretur).
 *  - **[nilaiKlaimManual] menimpa** perhitungan sistem; 0 → rumus HPP+fee.
 */
fun hitungKlaimReturRekanan(
    qtyRetur: Double,
    qtySelesai: Double,
    qtySudahRetur: Double = 0.0,
    hppKainTotal: Double,
    feeTotal: Double,
    nilaiKlaimManual: Double = 0.0,
): KlaimReturRekanan {
    /**
     * If past returns exceed finished qty, capacity is zero, so every further request clamps to 0.
     */
    val sisaBisaRetur = (qtySelesai - qtySudahRetur).coerceAtLeast(0.0)
    // klem BAWAH dulu: qtyRetur negatif (pemanggil salah tanda) → 0, bukan negatif
    val qtyDipilih = qtyRetur.coerceAtLeast(0.0)
    /**
     * Example: finished 10, already returned 4, requested 8 → qty 6 and terlebih is set.
     */
    val qty = qtyDipilih.coerceAtMost(sisaBisaRetur)
    // klem bawah: total negatif (data korup) tidak menghasilkan HPP negatif
    val hppKainPcs = if (qtySelesai > 0) hppKainTotal.coerceAtLeast(0.0) / qtySelesai else 0.0
    /**
     * Per-pcs values divide by finished qty, not remaining qty: 500000 over 10 pcs gives 50000
     * each.
     */
    val feePcs = if (qtySelesai > 0) feeTotal.coerceAtLeast(0.0) / qtySelesai else 0.0
    val hitungSistem = qty * (hppKainPcs + feePcs)
    // klem bawah meski nilai diketik manual: klaim tidak pernah negatif.
    val nilaiKlaim = (if (nilaiKlaimManual > 0.0) nilaiKlaimManual else hitungSistem).coerceAtLeast(0.0)
    return KlaimReturRekanan(
        hppKainPcs = hppKainPcs,
        feePcs = feePcs,
        nilaiKlaim = nilaiKlaim,
        qtyRetur = qty,
        // toleransi float
        terlebih = qtyDipilih > sisaBisaRetur + 0.001,
    )
}

/**
 * Bagi klaim antara serap-utang vs sisa: **klaim menyerap utang dulu, kelebihannya dikembalikan
 * sebagai bagian kedua.**
 */
fun bagiKlaimRetur(nilaiKlaim: Double, sisaUtangJasa: Double): Pair<Double, Double> {
    // klaim/utang negatif (data korup) tidak boleh menghasilkan "serap" negatif.
    val klaim = nilaiKlaim.coerceAtLeast(0.0)
    // The two parts always add up to the clamped klaim: klaim 300, debt 200 → (200, 100); debt 500
    // → (300, 0).
    val serapUtang = klaim.coerceAtMost(sisaUtangJasa.coerceAtLeast(0.0))
    return serapUtang to (klaim - serapUtang)
}
