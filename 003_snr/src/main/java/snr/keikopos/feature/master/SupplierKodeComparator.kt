package snr.keikopos.feature.master

import snr.keikopos.models.SupplierModel

// Pembandingan berbasis kode (huruf kecil).
class SupplierKodeComparator : Comparator<SupplierModel> {
    /**
     * Lowercasing both codes makes "ABC" and "abc" compare equal (result 0).
     */
    override fun compare(a: SupplierModel, b: SupplierModel): Int =
        compareValues(a.kode.lowercase(), b.kode.lowercase())
}
