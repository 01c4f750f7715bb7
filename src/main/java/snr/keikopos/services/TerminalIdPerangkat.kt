package snr.keikopos.services

import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper

/** The terminal ID of this device. */
object TerminalIdPerangkat {
    /**
     * Takes the ID into the session and into this device's registration, which is then synced.
     * False when the ID is blank.
     */
    suspend fun simpan(id: String): Boolean {
        if (id.isBlank()) return false
        val session = SessionManager.getInstance()
        session.terminalId = id
        val repo = RepositoryHelper.boundedDeviceRepository
        repo.getByDeviceId(session.deviceId)?.let {
            repo.upsert(it.copy(terminalId = id, updatedAt = System.currentTimeMillis(), pendingSync = true,
                rowVersion = snr.keikopos.shared.repository.versiSimpanOperator(it.rowVersion)))
        }
        BackgroundSyncManager.triggerImmediateSync()
        return true
    }
}
