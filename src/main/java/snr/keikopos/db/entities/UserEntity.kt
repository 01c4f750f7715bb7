/*
 * A Room row of the Users table that can also be serialized; rowVersion, isDeleted and isSynced
 * default to 0 when a row is built without them.
 */
package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

@Serializable
@Entity(tableName = "Users")
data class UserEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val userName: String,
    val password: String,
    val level: String,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0
)
