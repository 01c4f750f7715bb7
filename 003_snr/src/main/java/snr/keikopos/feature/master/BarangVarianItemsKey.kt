package snr.keikopos.feature.master

import snr.keikopos.db.entities.BarangVarianEntity

/**
 * Maps a lazy-list index to the per-item key. The index must be valid for items.
 */
internal class BarangVarianItemsKey(
    private val key: (BarangVarianEntity) -> Any,
    private val items: List<BarangVarianEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
