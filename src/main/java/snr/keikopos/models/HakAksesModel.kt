package snr.keikopos.models

import kotlinx.serialization.Serializable

/**
 * One access level; izin holds the granted permission keys, separated by commas.
 */
@Serializable
data class HakAksesModel(
    val id: String,
    val level: String,
    val izin: String = "",
    val isDeleted: Int = 0
) {
    fun hasPermission(key: String): Boolean = key in izin.split(',')

    fun togglePermission(key: String, checked: Boolean): HakAksesModel {
        val keys = izin.split(',').filter { it.isNotEmpty() && it != key }
        return copy(izin = (if (checked) keys + key else keys).joinToString(","))
    }
}
