package snr.keikopos.feature.master

import snr.keikopos.db.entities.CustomerTypeEntity

/**
 * Ascending by sortOrder; equal values compare as 0, so ties stay unordered here.
 */
fun SortOrderComparator(a: CustomerTypeEntity, b: CustomerTypeEntity) =
    compareValues(a.sortOrder, b.sortOrder)
