package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A payment of what the shop owes a courier: jumlah is gross (it lowers the debt), pphDipotong the
 * PPh 23 withheld from it. expenseId is the purchase it pays, or [NOTRX_CASH] for a cash payment
 * outside any purchase.
 */
@Entity(tableName = "HutangExpedisi")
data class HutangExpedisiEntity(
    @PrimaryKey val id: String,
    val expedisiId: String,
    val tanggalBayar: String,
    val jumlah: Double,
    val pphDipotong: Double = 0.0,
    val ratePphPersen: Double = 0.0,
    val metodeBayar: String = "TUNAI",
    val noReferensi: String? = null,
    val keterangan: String = "",
    val expenseId: String? = null,
    val noBg: String? = null,
    val createdAt: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
    val serverId: String? = null,
    val syncedAt: Long? = null,
    val rowVersion: Long = createdAt,
) {
    companion object {
        const val NOTRX_CASH = "CASH"
    }
}
