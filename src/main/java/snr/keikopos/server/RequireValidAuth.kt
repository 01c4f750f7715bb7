package snr.keikopos.server

import io.ktor.server.application.ApplicationCall
import snr.keikopos.data.AppSettingService

/** True when the request carries the tenant's licence token (`Authorization: Bearer <token>`). */
fun requireValidAuth(call: ApplicationCall, email: String): Boolean {
    val token = AppSettingService().getItemTenant(email.trim().lowercase(), "jwt_token")
    return !token.isNullOrBlank() && call.request.headers["Authorization"] == "Bearer $token"
}
