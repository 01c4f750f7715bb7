/*
 * Turns a list index into a key by passing the index and its item to key.
 */
package snr.keikopos.feature.transaksi.expedisi

class ItemsIndexedKey<T>(
    val key: (Int, T) -> Any,
    val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
