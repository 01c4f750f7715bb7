package snr.keikopos.feature.master

import snr.keikopos.db.entities.CustomerTypeEntity

/**
 * Lowercases both names first, so "Apple" and "apple" compare as equal.
 */
fun NamaComparator(a: CustomerTypeEntity, b: CustomerTypeEntity) =
    compareValues(a.nama.lowercase(), b.nama.lowercase())
