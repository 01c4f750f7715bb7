/*
 * Stateless function that ignores its argument and always returns null.
 */
package snr.keikopos.feature.ppob

object PpobHargaItemKeyNull : (Any?) -> Any? {
    override operator fun invoke(p1: Any?): Any? = null
}
