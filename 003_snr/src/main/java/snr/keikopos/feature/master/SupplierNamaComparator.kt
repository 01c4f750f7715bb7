package snr.keikopos.feature.master

import snr.keikopos.models.SupplierModel

// Pembandingan berbasis nama (huruf kecil); nama kosong dihitung "".
class SupplierNamaComparator : Comparator<SupplierModel> {
    /**
     * A null nama becomes "", so it sorts before every non-empty name.
     */
    override fun compare(a: SupplierModel, b: SupplierModel): Int =
        compareValues(a.nama?.lowercase() ?: "", b.nama?.lowercase() ?: "")
}
