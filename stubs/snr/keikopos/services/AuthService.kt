package snr.keikopos.services

import snr.keikopos.models.LoginBootstrapResponse
import snr.keikopos.models.UsersMasterModel

/**
 * Stand-in for the licence server, which cannot be had here. It refuses every request: a master
 * login or a licence refresh gets no answer (null), as a licence server that turns it down.
 */
class AuthService {
    suspend fun login(email: String, password: String): LoginBootstrapResponse? = null

    suspend fun refreshLicense(email: String): UsersMasterModel? = null
}
