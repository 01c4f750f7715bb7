/*
 * Refreshes the session's license expiry and type from the auth repository for the stored email,
 * then seeds the local server registry with the fetched user's email and license token.
 */
package snr.keikopos.feature

import kotlinx.coroutines.withTimeoutOrNull
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.services.seedRegistryServerLokal
import kotlin.time.Duration.Companion.milliseconds

/**
 * Logic: refresh masa aktif lisensi (expired, type) dari AuthRepository lalu perbarui session,
 * kemudian seed registry server lokal dengan data user terbaru.
 */
internal suspend fun refreshLicenseExpiry(sessionManager: SessionManager) {
    try {
        val userEmail = sessionManager.muEmail
        if (userEmail.isNullOrBlank()) return
        val authRepo = RepositoryHelper.switcher.authRepository
        // A lookup taking over 5000 ms yields null, so the function returns without changing the
        // session or seeding.
        val freshUser = withTimeoutOrNull(5000.milliseconds) {
            ambilUserTerbaru(authRepo, userEmail)
        } ?: return
        val newExpired = freshUser.expired?.trim()
        val newType = freshUser.type?.trim()
        // Type is only updated alongside expiry; a missing expiry leaves both unchanged.
        if (newExpired != null) {
            sessionManager.muExpired = newExpired
            if (newType != null) sessionManager.muType = newType
            println("LicenseExpiryCheck: Refreshed license expiry to $newExpired")
        }
        // Seeding still runs when expiry was missing.
        seedRegistryServerLokal(freshUser.email, freshUser.licenseToken)
    } catch (e: Exception) {
        // Any exception, including from seeding, is only logged.
        println("LicenseExpiryCheck: Failed to refresh license: ${e.message}")
    }
}
