package snr.keikopos.models

import kotlinx.serialization.Serializable
import snr.keikopos.db.entities.PerusahaanEntity

/**
 * What a master login brings: the licence holder, the tenant's users, company and access levels.
 */
@Serializable
data class LoginBootstrapResponse(
    val user: UsersMasterModel,
    val users: List<UsersModel>,
    val perusahaan: PerusahaanEntity?,
    val hakAkses: List<HakAksesModel>,
    val token: String?
)
