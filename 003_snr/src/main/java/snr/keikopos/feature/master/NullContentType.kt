package snr.keikopos.feature.master

import snr.keikopos.db.entities.CustomerTypeEntity

/**
 * Returns null for every item, so all rows share one content type.
 */
fun NullContentType(it: CustomerTypeEntity): Nothing? = null
