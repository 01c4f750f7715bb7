/*
 * Maps a list index to the content type its item's function gives back, for lazy list reuse.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

class BilyetGiroItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
