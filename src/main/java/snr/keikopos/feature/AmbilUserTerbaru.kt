/*
 * Fetches the latest user record by refreshing the license for the given email.
 */
package snr.keikopos.feature

import snr.keikopos.models.UsersMasterModel
import snr.keikopos.shared.repository.AuthRepository

internal suspend fun ambilUserTerbaru(
    authRepo: AuthRepository,
    email: String
): UsersMasterModel {
    return authRepo.refreshLicense(email)
}
