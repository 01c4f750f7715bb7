package snr.keikopos.feature.shared

import snr.keikopos.models.CustomerModel

/**
 * Turns a key built from (index, customer) into the index-only key the lazy list expects.
 */
class CariCustomerErpListKey(
    private val key: (Int, CustomerModel) -> Any,
    private val items: List<CustomerModel>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
