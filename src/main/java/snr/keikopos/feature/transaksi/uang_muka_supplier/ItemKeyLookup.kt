/*
 * Resolves an index to the non-null key of the item at that position.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

internal class ItemKeyLookup(
    private val key: ((Any?) -> Any),
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
