package snr.keikopos.feature

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.data.SessionManager
import snr.keikopos.security.LicenseExpiryGate
import snr.keikopos.security.LicenseStatus

/**
 * Logic: cek sisa masa aktif lisensi.
 * - EXPIRED → paksa ke LoginMasterScreen.
 * - EXPIRING → tampil modal peringatan dengan sisa hari.
 */
internal fun checkLicenseExpiryWarning(
    sessionManager: SessionManager,
    navigator: Navigator,
    licenseExpiryDaysState: MutableIntState,
    showLicenseExpiryWarningState: MutableState<Boolean>
) {
    val masaAktif = LicenseExpiryGate.periksa(sessionManager.muExpired)
    when (masaAktif.status) {
        // replaceAll empties the back stack, so back navigation cannot return past login.
        LicenseStatus.EXPIRED -> {
            // Lisensi kedaluwarsa: paksa kembali ke LoginMasterScreen
            navigator.replaceAll(LoginMasterScreen())
        }
        LicenseStatus.EXPIRING -> {
            // Hampir kedaluwarsa: tampilkan modal peringatan
            licenseExpiryDaysState.intValue = masaAktif.daysRemaining ?: 0
            showLicenseExpiryWarningState.value = true
        }
        // UNKNOWN is handled like ACTIVE: no redirect, and an already visible warning is not
        // reset.
        LicenseStatus.ACTIVE, LicenseStatus.UNKNOWN -> {
            // Active → nothing to do
        }
    }
}
