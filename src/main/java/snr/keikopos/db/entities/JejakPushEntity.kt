package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One push the tenant's server received: when, from which device address, into which table, how many rows. */
@Entity(tableName = "JejakPush")
data class JejakPushEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val waktu: Long,
    val perangkat: String,
    val tabel: String,
    val jumlah: Int,
)
