package snr.keikopos.feature.master

import snr.keikopos.db.entities.BarangVarianEntity

/**
 * Maps a lazy-list index to the per-item content type. The index must be valid for items.
 */
internal class BarangVarianItemsContentType(
    private val contentType: (BarangVarianEntity) -> Any?,
    private val items: List<BarangVarianEntity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
