package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A prescription served with a sale (noTrx). */
@Entity(tableName = "ResepHead")
data class ResepHeadEntity(
    @PrimaryKey val id: String,
    val noResep: String,
    val tanggal: String,
    val namaDokter: String,
    val sipDokter: String,
    val alamatDokter: String?,
    val namaPasien: String,
    val umurPasien: String,
    val alamatPasien: String?,
    val keterangan: String?,
    val status: String,
    val iter: Int,
    val maxIter: Int,
    val noTrx: String,
    val resepAsal: String?,
    val userId: String?,
)
