package snr.keikopos.feature.shared

import snr.keikopos.models.CustomerModel

class CariCustomerListContentType(
    private val items: List<CustomerModel>
) : (Int) -> Any? {
    // All rows share the default (null) content type.
    override fun invoke(index: Int): Any? {
        // Indexing still throws when the index is out of range, even though the item is unused.
        @Suppress("UNUSED_VARIABLE") val item = items[index]
        return null
    }
}
