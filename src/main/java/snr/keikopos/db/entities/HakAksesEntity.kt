package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One access level. izin holds the granted permission keys, separated by commas.
 */
@Entity(tableName = "HakAkses")
data class HakAksesEntity(
    @PrimaryKey val id: String,
    val level: String,
    val izin: String = "",
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
    val rowVersion: Long = 0,
)

fun hasPermission(hak: HakAksesEntity, menu: String): Boolean = menu in hak.izin.split(',')
