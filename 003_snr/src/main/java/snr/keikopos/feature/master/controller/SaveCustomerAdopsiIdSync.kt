package snr.keikopos.feature.master.controller

import snr.keikopos.services.BackgroundSyncManager

/**
 * Background sync setelah simpan adopsi ID customer.
 */
internal suspend fun syncAfterSaveCustomerAdopsi() {
    // A sync failure is printed and swallowed, so the caller never sees it.
    try {
        BackgroundSyncManager.triggerMasterSync()
    } catch (e: Exception) {
        println("Background sync failed: ${e.message}")
    }
}
