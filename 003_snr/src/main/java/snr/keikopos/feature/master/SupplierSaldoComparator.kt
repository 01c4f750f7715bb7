package snr.keikopos.feature.master

import snr.keikopos.models.SupplierModel

// Pembandingan berbasis saldo; saldo kosong dihitung 0.
class SupplierSaldoComparator : Comparator<SupplierModel> {
    /**
     * A null saldo ties with 0.0, so -5.0 sorts before a missing balance.
     */
    override fun compare(a: SupplierModel, b: SupplierModel): Int =
        compareValues(a.saldo ?: 0.0, b.saldo ?: 0.0)
}
