/*
 * Span function that gives null for every item, so no span is set.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

object BilyetGiroItemsSpan : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
