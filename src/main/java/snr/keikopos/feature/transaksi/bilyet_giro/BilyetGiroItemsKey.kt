/*
 * Maps a list index to the key the given function makes for that item.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

class BilyetGiroItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
