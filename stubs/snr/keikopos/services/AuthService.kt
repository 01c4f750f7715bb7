package snr.keikopos.services

import snr.keikopos.models.LoginBootstrapResponse

/**
 * Stand-in for the licence server, which cannot be had here. It refuses every request: a master
 * login gets no answer (null), as a licence server that turns the login down.
 */
class AuthService {
    suspend fun login(email: String, password: String): LoginBootstrapResponse? = null
}
