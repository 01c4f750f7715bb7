package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.db.entities.JualHeadEntity

@Dao
interface JualDao {
    /** What a customer's live sales leave unpaid. */
    @Query("SELECT COALESCE(SUM(sisaHutang), 0) FROM JualHead WHERE customer = :kode AND isDeleted = 0")
    suspend fun sisaHutangCustomer(kode: String): Double

    /** The points a customer's live sales earned, less those they spent. */
    @Query("SELECT COALESCE(SUM(point - adminBank), 0) FROM JualHead WHERE customer = :kode AND isDeleted = 0")
    suspend fun pointCustomer(kode: String): Double


    @Upsert
    suspend fun upsertHead(entity: JualHeadEntity)

    @Upsert
    suspend fun upsertDetails(list: List<JualDetailEntity>)

    /** Returns the head even when isDeleted is set. */
    @Query("SELECT * FROM JualHead WHERE noTrx = :noTrx")
    suspend fun selectHeadByNoTrx(noTrx: String): JualHeadEntity?

    @Query("SELECT * FROM JualDetail WHERE noTrx = :noTrx AND isDeleted = 0")
    suspend fun selectDetailsByNoTrx(noTrx: String): List<JualDetailEntity>

    /** The sales newest first; voided ones only when termasukHapus is 1. */
    @Query("SELECT * FROM JualHead WHERE isDeleted = 0 OR :termasukHapus = 1 ORDER BY tanggal DESC, noTrx DESC")
    suspend fun selectRiwayat(termasukHapus: Int): List<JualHeadEntity>

    @Query("SELECT MAX(noTrx) FROM JualHead WHERE noTrx LIKE :prefix || '%'")
    suspend fun noTrxTerakhir(prefix: String): String?

    @Query("UPDATE JualHead SET isDeleted = :isDeleted, alasanVoid = :alasan, isSynced = 0, rowVersion = :rowVersion WHERE noTrx = :noTrx")
    suspend fun setDeleted(noTrx: String, isDeleted: Int, alasan: String?, rowVersion: Long)

    /** Tombstones the lines of an invoice (an edit writes them again). */
    @Query("UPDATE JualDetail SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE noTrx = :noTrx AND isDeleted = 0")
    suspend fun hapusDetails(noTrx: String, rowVersion: Long)

    /** The lines a void tombstoned, by the void's row version. */
    @Query("SELECT * FROM JualDetail WHERE noTrx = :noTrx AND isDeleted = 1 AND rowVersion = :rowVersion")
    suspend fun selectDetailsVoid(noTrx: String, rowVersion: Long): List<JualDetailEntity>
}
