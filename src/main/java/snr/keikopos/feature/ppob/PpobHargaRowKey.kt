/*
 * Turns an index into the key of the item at that position.
 */
package snr.keikopos.feature.ppob

class PpobHargaRowKey(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override operator fun invoke(p1: Int) = key.invoke(items[p1])
}
