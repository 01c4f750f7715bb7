package snr.keikopos.feature.master.controller

import snr.keikopos.models.UsersModel

/**
 * Filter + sort user di memori (search dan urut kolom berjalan tanpa ke DB).
 * Memfilter tombstone (is_deleted = 1), search userId/nama/level, lalu sort per kolom.
 */
fun saringDanUrutUser(
    listUsers: List<UsersModel>,
    searchQuery: String,
    urutKey: String,
    urutNaik: Boolean,
    tampilTerhapus: Boolean = false
): List<UsersModel> {
    val setelahTombstone = if (!tampilTerhapus) listUsers.filter { it.isDeleted == 0 } else listUsers
    val tersaring = if (searchQuery.isBlank()) setelahTombstone
        else {
            val q = searchQuery.trim()
            setelahTombstone.filter { u ->
                u.userId.contains(q, true) ||
                u.userName.contains(q, true) ||
                (u.level ?: "").contains(q, true)
            }
        }
    val sorted = when (urutKey) {
        "userId" -> tersaring.sortedBy { it.userId.lowercase() }
        "level" -> tersaring.sortedBy { (it.level ?: "").lowercase() }
        "status" -> tersaring.sortedBy { it.isDeleted }
        else -> tersaring.sortedBy { it.userName.lowercase() }
    }
    // Descending reverses the ascending result, so rows with equal keys also come out in reverse
    // input order.
    return if (urutNaik) sorted else sorted.reversed()
}
