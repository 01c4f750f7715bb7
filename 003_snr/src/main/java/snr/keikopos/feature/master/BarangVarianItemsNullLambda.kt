package snr.keikopos.feature.master

/** Lambda bawaan untuk `LazyListScope.items` yang selalu mengembalikan null. */
internal object BarangVarianItemsNullLambda : (Any) -> Nothing? {
    /**
     * Returning null puts every item in one shared content type.
     */
    override fun invoke(item: Any): Nothing? = null
}
