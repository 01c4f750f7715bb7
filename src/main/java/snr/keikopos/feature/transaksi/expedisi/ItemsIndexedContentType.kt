package snr.keikopos.feature.transaksi.expedisi

class ItemsIndexedContentType<T>(
    val items: List<T>
) : (Int) -> Any? {
    /**
     * Reading items[index] throws when the index is out of range.
     */
    override fun invoke(index: Int): Any? {
        // Every item uses the default content type
        items[index]
        return null
    }
}
