/*
 * Runs ServerManager.lepasLayanan on the IO dispatcher, suspending the caller until it returns.
 */
package snr.keikopos.feature.tools

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.services.ServerManager

internal suspend fun releaseServerOnIo() {
    withContext(Dispatchers.IO) { ServerManager.lepasLayanan() }
}
