package snr.keikopos.services

import snr.keikopos.models.LoginBootstrapResponse
import snr.keikopos.models.UsersMasterModel
import snr.sollero.services.SupportAccessDto

/**
 * Stand-in for the licence server, which cannot be had here. It refuses every request: a master
 * login, a licence refresh or a support login gets no answer (null), as a licence server that
 * turns it down.
 */
class AuthService {
    suspend fun login(email: String, password: String): LoginBootstrapResponse? = null

    suspend fun refreshLicense(email: String): UsersMasterModel? = null

    suspend fun supportLogin(email: String, password: String): SupportAccessDto? = null

    suspend fun supportRefresh(token: String): SupportAccessDto? = null
}
