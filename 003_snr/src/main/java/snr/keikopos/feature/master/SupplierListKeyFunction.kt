package snr.keikopos.feature.master

/**
 * Maps a list index to its item's key. The index must be within items.
 */
class SupplierListKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
