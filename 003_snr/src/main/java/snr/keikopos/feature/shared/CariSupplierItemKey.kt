package snr.keikopos.feature.shared

import snr.keikopos.models.SupplierModel

class CariSupplierItemKey(
    private val key: (Int, SupplierModel) -> Any,
    private val items: List<SupplierModel>
) : (Int) -> Any {

    /**
     * An index outside items throws IndexOutOfBoundsException before key is called.
     */
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
