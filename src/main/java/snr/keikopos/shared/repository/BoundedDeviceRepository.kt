/*
 * Looks up bound devices by device, hardware or terminal id, counts active ones and upserts them,
 * with no version stamping.
 */
package snr.keikopos.shared.repository

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.models.BoundedDeviceModel

class BoundedDeviceRepository {
    private val dao get() = DatabaseHelper.getDatabase().boundedDeviceDao()

    suspend fun getByDeviceId(deviceId: String) = dao.selectByDeviceId(deviceId)
    suspend fun getByHardwareId(hardwareId: String) = dao.selectByHardwareId(hardwareId)
    suspend fun getByTerminalId(terminalId: String) = dao.selectByTerminalId(terminalId)
    /**
     * Counts only what the DAO's countActive counts.
     */
    suspend fun getActiveCount(): Long = dao.countActive()
    suspend fun upsert(device: BoundedDeviceModel) = dao.upsert(device)
}
