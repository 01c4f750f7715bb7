package snr.keikopos.shared.repository

import snr.keikopos.models.UsersMasterModel
import snr.keikopos.services.AuthService

/** The licence holder's record on the licence server. */
class AuthRepository {
    /** The newest licence record; fails when the licence server gives none. */
    suspend fun refreshLicense(email: String): UsersMasterModel =
        AuthService().refreshLicense(email) ?: throw IllegalStateException("Server lisensi tidak memberi data lisensi")
}
