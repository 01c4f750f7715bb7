package snr.keikopos.shared.network

import kotlinx.serialization.Serializable

/** The PPOB provider's (IAK) answer; the fields may stand at the top or inside data. */
@Serializable
data class IAKResponse(
    val rc: String? = null,
    val status: String? = null,
    val message: String? = null,
    val iakData: IAKData? = null,
)

@Serializable
data class IAKData(
    val rc: String? = null,
    val status: String? = null,
    val message: String? = null,
    val subscriber_id: String? = null,
    val customer_id: String? = null,
    val meter_no: String? = null,
    val name: String? = null,
    val segment_power: String? = null,
)
