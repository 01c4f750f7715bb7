package snr.keikopos.feature.master.controller

import snr.keikopos.services.BackgroundSyncManager

/**
 * Background sync setelah simpan customer.
 * Menggunakan BackgroundSyncManager untuk master sync.
 */
internal suspend fun syncAfterSaveCustomer() {
    // Errors are caught and printed, so a failed master sync never propagates to the save caller.
    try {
        BackgroundSyncManager.triggerMasterSync()
    } catch (e: Exception) {
        println("Background sync failed: ${e.message}")
    }
}
