/*
 * One user of a tenant, serializable so it travels in the login bootstrap's user list.
 */
package snr.keikopos.models

import kotlinx.serialization.Serializable

@Serializable
data class UsersModel(
    val id: String,
    val userId: String,
    val userName: String,
    val password: String,
    val level: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0
)
