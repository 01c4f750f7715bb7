/*
 * Shows the welcome through the peripheral manager and swallows any exception so the caller
 * continues.
 */
package snr.keikopos.feature

import snr.keikopos.data.SessionManager
import snr.keikopos.hardware.PeripheralManager

private suspend fun tampilkanSelamatDatang(sessionManager: SessionManager,) {
    try {
        PeripheralManager.showWelcome(sessionManager)
    } catch (_: Exception) {
    }
}
