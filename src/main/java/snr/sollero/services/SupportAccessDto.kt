/*
 * Carries a serializable support-access result with a token and its tenant list.
 */
package snr.sollero.services

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys still decode.
 */
@Serializable
data class SupportAccessDto(
    val success: Boolean = false,
    val message: String? = null,
    val supportToken: String = "",
    val berlakuSampai: String = "",
    val tenants: List<SupportTenantDto> = emptyList()
)
