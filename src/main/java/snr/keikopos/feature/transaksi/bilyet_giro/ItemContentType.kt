/*
 * Wraps an item-based content-type function so it can be looked up by index in a fixed list.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
