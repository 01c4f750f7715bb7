package snr.sollero.feature.master

import snr.keikopos.services.BackgroundSyncManager

/**
 * If triggerMasterSync throws, loadData never runs, so the reload is skipped.
 */
internal suspend fun triggerMasterSyncAndLoad(loadData: suspend () -> Unit) {
    // 1. Kirim sinyal sinkronisasi master ke BackgroundSyncManager
    BackgroundSyncManager.triggerMasterSync()

    // 2. Langsung muat ulang data
    loadData()
}
