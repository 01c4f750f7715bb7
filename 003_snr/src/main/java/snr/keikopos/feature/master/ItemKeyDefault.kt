package snr.keikopos.feature.master

// Default content type for list items: none.
object ItemKeyDefault : (Any?) -> Any? {
    /**
     * Returns null for every item, so all rows share one content type.
     */
    override fun invoke(p1: Any?): Any? = null
}
