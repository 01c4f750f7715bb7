package snr.keikopos.feature.master.controller

import snr.keikopos.services.BackgroundSyncManager

/**
 * Sync setelah hapus lokasi (sync master).
 */
suspend fun triggerSyncAfterDeleteLokasi() {
    // Errors are only logged, never rethrown, so the caller continues after a failed sync.
    try {
        BackgroundSyncManager.triggerMasterSync()
    } catch (e: Exception) {
        println("[LokasiController] Background sync trigger failed: ${e.message}")
    }
}
