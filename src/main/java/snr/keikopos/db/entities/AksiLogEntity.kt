package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * One row of this device's action log; terkirim is 1 once the tenant server has accepted it.
 */
@Serializable
@Entity(tableName = "AksiLog")
data class AksiLogEntity(
    @PrimaryKey val id: String,
    val waktu: Long,
    val aksi: String,
    val detail: String,
    val terkirim: Int = 0
)
