/*
 * Resolves an index to the content type of the item at that position in items.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

internal class ItemContentTypeLookup(
    private val contentType: ((Any?) -> Any?),
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
