package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "Barang")
data class BarangEntity(
    @PrimaryKey val id: String,
    val kode: String,
    val nama: String? = null,
    val isDeleted: Int = 0,
)
