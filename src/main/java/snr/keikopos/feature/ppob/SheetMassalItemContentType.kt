/*
 * Resolves contentType for a position by passing items[p1] to the lambda.
 */
package snr.keikopos.feature.ppob

class SheetMassalItemContentType(private val contentType: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override operator fun invoke(p1: Int) = contentType.invoke(items[p1])
}
