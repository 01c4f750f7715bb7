package snr.keikopos.services

import snr.keikopos.data.AppSettingService

/**
 * Hands the tenant's licence token to the registry of the local server, which reads it from the
 * tenant's settings.
 */
fun seedRegistryServerLokal(email: String?, licenseToken: String?) {
    if (email.isNullOrBlank() || licenseToken.isNullOrBlank()) return
    AppSettingService().setItemTenant(email, "jwt_token", licenseToken)
}
