/*
 * Turns a key function of index and unit into an index-only key by looking up each unit in items.
 */
package snr.keikopos.feature.shared

import snr.keikopos.db.entities.BarangUnitEntity

class UnitListItemKey(
    private val key: (Int, BarangUnitEntity) -> Any,
    private val items: List<BarangUnitEntity>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
