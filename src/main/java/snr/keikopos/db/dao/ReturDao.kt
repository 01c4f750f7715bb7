package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.ReturDetailEntity
import snr.keikopos.db.entities.ReturHeadEntity

@Dao
interface ReturDao {
    @Upsert
    suspend fun upsertHead(entity: ReturHeadEntity)

    @Upsert
    suspend fun upsertDetails(list: List<ReturDetailEntity>)

    /** The returns of a kind, deleted ones too, newest first. */
    @Query("SELECT * FROM ReturHead WHERE jenis = :jenis ORDER BY tanggal DESC, noTrx DESC")
    suspend fun selectRiwayat(jenis: String): List<ReturHeadEntity>

    @Query("SELECT * FROM ReturDetail WHERE noRetur = :noRetur")
    suspend fun selectDetails(noRetur: String): List<ReturDetailEntity>

    /** What the live returns of an invoice already took back, per item. */
    @Query("SELECT d.* FROM ReturDetail d JOIN ReturHead h ON h.noTrx = d.noRetur WHERE h.noFaktur = :noFaktur AND h.jenis = :jenis AND h.isDeleted = 0")
    suspend fun selectDiretur(noFaktur: String, jenis: String): List<ReturDetailEntity>

    @Query("SELECT MAX(noTrx) FROM ReturHead WHERE noTrx LIKE :prefix || '%'")
    suspend fun noTrxTerakhir(prefix: String): String?

    @Query("UPDATE ReturHead SET isDeleted = :isDeleted, isSynced = 0, rowVersion = :rowVersion WHERE noTrx = :noTrx")
    suspend fun setDeleted(noTrx: String, isDeleted: Int, rowVersion: Long)

    /** A sales return set off against an invoice lowers what the customer still owes on it (a negative amount gives it back). */
    @Query("UPDATE JualHead SET sisaHutang = sisaHutang - :jumlah, isSynced = 0, rowVersion = :rowVersion WHERE noTrx = :noTrx")
    suspend fun potongFakturJual(noTrx: String, jumlah: Double, rowVersion: Long)
}
