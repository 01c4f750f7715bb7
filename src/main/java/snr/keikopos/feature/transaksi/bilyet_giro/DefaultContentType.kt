/*
 * Maps any item to null, so every item shares a single content type.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

object DefaultContentType : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
