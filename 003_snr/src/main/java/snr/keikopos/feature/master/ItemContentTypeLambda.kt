package snr.keikopos.feature.master

import snr.keikopos.db.entities.CustomerTypeEntity

// Maps a list index to the content type of the item at that position.
fun ItemContentTypeLambda(contentType: (CustomerTypeEntity) -> Any?, items: List<CustomerTypeEntity>): (Int) -> Any? =
    { index -> contentType(items[index]) }
