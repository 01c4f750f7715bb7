package snr.keikopos.feature.shared

import snr.keikopos.models.SupplierModel

class CariSupplierItemContentType(
    private val items: List<SupplierModel>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        items[index]

        // Every row returns null, so all rows share one content type.
        return null
    }
}
