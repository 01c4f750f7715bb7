/*
 * Asks a remote auth repository at the given base URL whether it connects; any exception yields
 * false.
 */
package snr.keikopos.feature.tools

import snr.keikopos.db.RepositoryHelper
import snr.keikopos.shared.repository.RemoteAuthRepository

suspend fun checkConnection(baseUrl: String): Boolean {
    return try {
        RemoteAuthRepository(RepositoryHelper.defaultHttpClient, baseUrl).checkConnection()
    } catch (e: Exception) {
        false
    }
}
