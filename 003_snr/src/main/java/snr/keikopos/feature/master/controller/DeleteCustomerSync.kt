package snr.keikopos.feature.master.controller

import snr.keikopos.services.BackgroundSyncManager

/**
 * Background sync setelah hapus customer.
 */
internal suspend fun syncAfterDeleteCustomer() {
    // Any failure is printed and swallowed, so a sync error never reaches the caller of the
    // delete.
    try {
        BackgroundSyncManager.triggerMasterSync()
    } catch (e: Exception) {
        println("Background sync failed: ${e.message}")
    }
}
