package snr.keikopos.feature.akuntansi.jurnal

import snr.keikopos.shared.pajak.nilaiPenjualanNota

object AturanPpnJurnal {
    /** Baris PPN hanya untuk PKP dan nominal > 0,01. */
    fun bolehBarisPpn(pkp: Boolean, nominal: Double): Boolean = pkp && nominal > 0.01

    fun pendapatanNota(total: Double, charge: Double, ppn: Double, tipePpn: String?): Double =
        nilaiPenjualanNota(total, charge, ppn, tipePpn)

    data class ReturBeliJurnal(
        val persediaan: Double,
        val ppn: Double,
        val biaya: Double,
    )

    data class DebitReturBeli(
        val tunai: Double,
        val nonTunai: Double,
        val potongNota: Double,
    )

    /**
     * Membagi debit retur ke tunai, non-tunai, dan potong nota. Metode `potong_nota` / `kredit`
     * seluruhnya menjadi potong nota.
     */
    fun debitRetur(nominal: Double, tunai: Double, nonTunai: Double, metodeBayar: String?): DebitReturBeli {
        val n = nominal.coerceAtLeast(0.0)
        // A null method skips this check and goes to the split below.
        if (metodeBayar?.trim()?.lowercase() in setOf("potong_nota", "potong nota", "kredit")) {
            return DebitReturBeli(0.0, 0.0, n)
        }
        // Non-cash is filled first, and cash only gets what remains; e.g. nominal 100, nonTunai
        // 70, tunai 50 gives 70, 30 and 0 potong nota.
        val nt = nonTunai.coerceIn(0.0, n)
        val tu = tunai.coerceIn(0.0, n - nt)
        return DebitReturBeli(tu, nt, n - tu - nt)
    }

    /**
     * Retur beli: tanpa PPN seluruh nominal ke persediaan. Dengan PPN, bagian PPN yang tidak
     * tertutup oleh selisih nominal di atas DPP diperlakukan sebagai biaya.
     */
    fun returBeli(nominal: Double, dpp: Double, ppn: Double, selisihBiaya: Double = 0.0): ReturBeliJurnal {
        // A negative extra cost counts as zero.
        val biaya = selisihBiaya.coerceAtLeast(0.0)
        if (ppn <= 0.01) return ReturBeliJurnal(nominal + biaya, 0.0, biaya)

        // PPN yang bisa dikembalikan hanya bagian nominal di atas DPP; sisa PPN menjadi biaya.
        val ppnBisaDikembalikan = (nominal - dpp).coerceIn(0.0, ppn)
        return ReturBeliJurnal(
            persediaan = nominal - ppnBisaDikembalikan + biaya,
            ppn = ppn,
            biaya = (ppn - ppnBisaDikembalikan) + biaya,
        )
    }
}
