/*
 * Binds devices. A record can be found by device id, hardware id or terminal id, and the active
 * bindings can be counted.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.models.BoundedDeviceModel

@Dao
interface BoundedDeviceDao {

    @Upsert
    suspend fun upsert(entity: BoundedDeviceModel)

    /**
     * LIMIT 1 returns the first match when several rows share the id, and null when none do.
     */
    @Query("SELECT * FROM BoundedDevice WHERE deviceId = :deviceId LIMIT 1")
    suspend fun selectByDeviceId(deviceId: String): BoundedDeviceModel?

    @Query("SELECT * FROM BoundedDevice WHERE hardwareId = :hardwareId LIMIT 1")
    suspend fun selectByHardwareId(hardwareId: String): BoundedDeviceModel?

    @Query("SELECT * FROM BoundedDevice WHERE terminalId = :terminalId LIMIT 1")
    suspend fun selectByTerminalId(terminalId: String): BoundedDeviceModel?

    @Query("SELECT COUNT(*) FROM BoundedDevice WHERE isActive = 1")
    suspend fun countActive(): Long
}
