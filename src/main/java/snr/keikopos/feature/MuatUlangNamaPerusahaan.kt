/*
 * Asks the session manager to refresh company data when the passed record lacks a usable name, and
 * only logs a failure instead of rethrowing it.
 */
package snr.keikopos.feature

import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.PerusahaanEntity

/**
 * Muat ulang data perusahaan bila nama perusahaan kosong
 */
suspend fun muatUlangNamaPerusahaan(dataPerusahaan: PerusahaanEntity?, sessionManager: SessionManager) {
    // A null record counts as blank too, because the safe call yields null.
    if (dataPerusahaan?.naPer.isNullOrBlank()) {
        try {
            sessionManager.refreshPerusahaan()
        } catch (e: Exception) {
            println("[MainScreen] Error muat ulang nama perusahaan: ${e.message}")
        }
    }
}
