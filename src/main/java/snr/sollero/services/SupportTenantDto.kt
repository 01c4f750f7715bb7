/*
 * Serializable tenant record in which only email is required; every other field defaults to an
 * empty string when its key is absent.
 */
package snr.sollero.services

import kotlinx.serialization.Serializable

@Serializable
data class SupportTenantDto(
    val email: String,
    val uid: String = "",
    val nama: String = "",
    val namaToko: String = "",
    val type: String = "",
    val expired: String = "",
    val licenseToken: String = ""
)
