package snr.keikopos.feature.master

/**
 * Returns null for every item, so all rows share one content type.
 */
object SupplierNoContentType : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
