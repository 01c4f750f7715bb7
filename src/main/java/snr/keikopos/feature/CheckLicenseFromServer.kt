/*
 * Refreshes the license for an email from the server, writes the returned type, expiry,
 * registration and token into the session, then checks the stored expiry with LicenseExpiryGate to
 * choose which snackbar to show. Shared Compose states carry the outcome: the warning flag, the
 * days left and the running flag.
 */
package snr.keikopos.feature

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import snr.keikopos.data.SessionManager
import snr.keikopos.security.LicenseExpiryGate
import snr.keikopos.security.LicenseStatus
import snr.keikopos.services.AuthService

internal suspend fun checkLicenseFromServer(
    email: String,
    sessionManager: SessionManager,
    snackbarHostState: SnackbarHostState,
    showLicenseExpiryWarning: androidx.compose.runtime.MutableState<Boolean>,
    licenseExpiryDays: MutableIntState,
    licenseCekBerjalan: androidx.compose.runtime.MutableState<Boolean>
) {
    try {
        val authService = AuthService()
        val result = authService.refreshLicense(email)
        if (result != null) {
            // A null license type from the server is stored as "Small".
            sessionManager.muType = result.type ?: "Small"
            sessionManager.muExpired = result.expired
            sessionManager.muRegistered = result.registered
            sessionManager.jwtToken = result.licenseToken

            val gate = LicenseExpiryGate.periksa(sessionManager.muExpired)
            when (gate.status) {
                // ACTIVE and UNKNOWN both count as a successful refresh and hide the expiry
                // warning.
                LicenseStatus.ACTIVE, LicenseStatus.UNKNOWN -> {
                    showLicenseExpiryWarning.value = false
                    snackbarHostState.showSnackbar("Lisensi berhasil diperbarui dari server")
                }
                else -> {
                    // A null day count is shown as 0 days.
                    licenseExpiryDays.intValue = gate.daysRemaining ?: 0
                    snackbarHostState.showSnackbar("Lisensi belum diperbarui di server — masa aktif tersisa ${licenseExpiryDays.intValue} hari")
                }
            }
        } else {
            snackbarHostState.showSnackbar("Gagal cek lisensi — server tidak merespon")
        }
    } catch (e: Exception) {
        snackbarHostState.showSnackbar("Gagal cek lisensi: ${e.message}")
    }
    // Reached on success, null result or exception, because the catch handles every Exception;
    // showSnackbar suspends until dismissed, so the flag clears only then.
    licenseCekBerjalan.value = false
}
