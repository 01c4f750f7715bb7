package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import snr.keikopos.db.dao.BarisTombstone

/** A courier the shop ships with; its name is unique among live rows. */
@Entity(tableName = "Expedisi")
data class ExpedisiEntity(
    @PrimaryKey val id: String,
    val nama: String,
    val alamat: String? = null,
    val telepon: String? = null,
    val email: String? = null,
    val bank: String? = null,
    val noRekening: String? = null,
    val namaRekening: String? = null,
    val keterangan: String? = null,
    override val rowVersion: Long = 0,
    override val isDeleted: Int = 0,
    val isSynced: Int = 0,
    val serverId: String? = null,
    val syncedAt: Long? = null,
) : BarisTombstone
