package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BeliDetailEntity
import snr.keikopos.models.BeliHeadModel

@Dao
interface BeliDao {

    @Upsert
    suspend fun upsertHead(entity: BeliHeadModel)

    @Upsert
    suspend fun upsertDetails(list: List<BeliDetailEntity>)

    /** Returns the head even when isDeleted is set. */
    @Query("SELECT * FROM BeliHead WHERE noTrx = :noTrx")
    suspend fun selectHeadByNoTrx(noTrx: String): BeliHeadModel?

    @Query("SELECT * FROM BeliDetail WHERE noTrx = :noTrx AND isDeleted = 0")
    suspend fun selectDetailsByNoTrx(noTrx: String): List<BeliDetailEntity>

    @Query("SELECT * FROM BeliHead WHERE isDeleted = 0 ORDER BY tanggal DESC, noTrx DESC")
    suspend fun selectRiwayat(): List<BeliHeadModel>

    @Query("SELECT MAX(noTrx) FROM BeliHead WHERE noTrx LIKE :prefix || '%'")
    suspend fun noTrxTerakhir(prefix: String): String?

    /** What the shop still owes a supplier over its live invoices. */
    @Query("SELECT COALESCE(SUM(sisaFaktur), 0) FROM BeliHead WHERE supplier = :supplier AND isDeleted = 0")
    suspend fun saldoSupplier(supplier: String): Double

    /** The live invoices whose freight is owed to an expedition. */
    @Query("SELECT * FROM BeliHead WHERE tipeBiayaPerolehan = 'HUTANG_EXPEDISI' AND expedisiId IS NOT NULL AND isDeleted = 0 ORDER BY tanggal")
    suspend fun selectOngkirExpedisi(): List<BeliHeadModel>

    /** A payment of [jumlah] on an invoice lowers what is left on it (a negative one gives it back). */
    @Query("UPDATE BeliHead SET sisaFaktur = sisaFaktur - :jumlah, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun bayarFaktur(id: String, jumlah: Double, rowVersion: Long)
}
