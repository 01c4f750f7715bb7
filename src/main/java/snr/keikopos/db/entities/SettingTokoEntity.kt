package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One store-wide setting, shared by every device of the tenant through sync.
 */
@Entity(tableName = "SettingToko")
data class SettingTokoEntity(
    @PrimaryKey val idSettingToko: String,
    val kode: String,
    val nilai: String? = null,
    val deskripsi: String? = null,
    val updatedBy: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0
)
