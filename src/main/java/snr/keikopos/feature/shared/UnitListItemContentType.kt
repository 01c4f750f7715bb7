package snr.keikopos.feature.shared

import snr.keikopos.db.entities.BarangUnitEntity

class UnitListItemContentType(private val items: List<BarangUnitEntity>) : (Int) -> Any? {
    // All items share the default (null) content type
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here, as the key lookup does.
        items[index]
        return null
    }
}
