package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A category of the chart of accounts (Aktiva, Kewajiban, Modal, Pendapatan, HPP & Biaya …), above its groups. */
@Entity(tableName = "AkunCategory")
data class AkunCategoryEntity(
    @PrimaryKey val id: Int,
    val nama: String? = null,
)
