package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The account of the chart that a function (STOCK_WIP, BANK …) posts to. */
@Entity(tableName = "ConnectedAccount")
data class ConnectedAccountEntity(
    @PrimaryKey val idConnectedAccount: String,
    val functionCode: String,
    val kodeAkun: String,
    val description: String? = null,
)
