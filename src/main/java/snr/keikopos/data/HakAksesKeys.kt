package snr.keikopos.data

import snr.keikopos.feature.master.controller.DEFAULT_PERMISSION_CATEGORIES

/** Every permission key an access level can grant. */
object HakAksesKeys {
    val allKeys: List<String> by lazy { DEFAULT_PERMISSION_CATEGORIES.flatMap { c -> c.allItems.map { it.key } } }
}
