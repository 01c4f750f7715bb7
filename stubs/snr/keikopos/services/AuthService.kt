package snr.keikopos.services

import snr.keikopos.models.LoginBootstrapResponse
import snr.sollero.services.SupportAccessDto

/**
 * Stand-in for the licence server, which cannot be had here. It refuses every request: a master
 * login or a support login gets no answer (null), as a licence server that turns the login down.
 */
class AuthService {
    suspend fun login(email: String, password: String): LoginBootstrapResponse? = null

    suspend fun supportLogin(email: String, password: String): SupportAccessDto? = null

    suspend fun supportRefresh(token: String): SupportAccessDto? = null
}
