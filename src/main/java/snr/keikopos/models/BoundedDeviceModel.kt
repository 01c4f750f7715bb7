package snr.keikopos.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A device bound to the licence, with its terminal ID. Kept as its own table.
 */
@Entity(tableName = "BoundedDevice")
data class BoundedDeviceModel(
    @PrimaryKey val id: String,
    val deviceId: String,
    val terminalId: String,
    val platform: String,
    val hardwareId: String?,
    val isActive: Boolean = true,
    val updatedAt: Long,
    val pendingSync: Boolean = true,
    val deviceName: String? = null,
    val rowVersion: Long = 0,
)
