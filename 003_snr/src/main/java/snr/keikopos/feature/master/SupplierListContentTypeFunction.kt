package snr.keikopos.feature.master

/**
 * Maps a list index to its item's content type. The index must be within items.
 */
class SupplierListContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
