package snr.keikopos.feature.master

import snr.keikopos.db.entities.CustomerTypeEntity

// Maps a list index to the key of the item at that position.
fun ItemKeyLambda(key: (CustomerTypeEntity) -> Any, items: List<CustomerTypeEntity>): (Int) -> Any =
    { index -> key(items[index]) }
