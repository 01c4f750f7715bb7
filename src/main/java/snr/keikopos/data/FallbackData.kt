package snr.keikopos.data

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.models.HakAksesModel
import snr.keikopos.models.UsersMasterModel
import snr.keikopos.models.UsersModel

/**
 * The last successful master login, kept by FallbackManager for an offline login.
 */
@Serializable
data class FallbackData(
    val email: String,
    val password: String,
    val user: UsersMasterModel,
    val users: List<UsersModel>,
    val perusahaan: PerusahaanEntity?,
    val hakAkses: List<HakAksesModel>,
    val token: String?,
    val operationMode: String,
    val savedAt: Long
)
