package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A journal: its number, date, type (PRD-START …), total and the row it comes from. */
@Entity(tableName = "JurnalHead")
data class JurnalHeadEntity(
    @PrimaryKey val id: String,
    val noJurnal: String,
    val tanggal: String,
    val tipe: String,
    val total: Double,
    val keterangan: String,
    val refType: String,
    val refId: String,
    val syncStatus: Int = 0,
    val isPosted: Int = 1,
    val createdBy: String = "",
    val rowVersion: Long = 0,
)
