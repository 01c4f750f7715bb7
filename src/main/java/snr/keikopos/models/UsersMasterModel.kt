package snr.keikopos.models

import kotlinx.serialization.Serializable

/**
 * The licence holder (tenant) as the licence server knows it.
 */
@Serializable
data class UsersMasterModel(
    val email: String,
    val type: String? = null,
    val expired: String? = null,
    val registered: String? = null,
    val licenseToken: String? = null
)
