package snr.keikopos.feature.master.controller

import snr.keikopos.services.BackgroundSyncManager

/**
 * Dipanggil setelah simpan lokasi untuk trigger background sync master.
 */
suspend fun triggerSyncAfterSaveLokasi() {
    // A sync failure is logged and swallowed, so the save caller never sees it.
    try {
        BackgroundSyncManager.triggerMasterSync()
    } catch (e: Exception) {
        println("[LokasiController] Background sync trigger failed: ${e.message}")
    }
}
