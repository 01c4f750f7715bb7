/*
 * Wraps an item-to-key function so it can be looked up by index in a fixed list.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

class ItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
