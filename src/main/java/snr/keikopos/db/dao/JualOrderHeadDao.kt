package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.JualOrderHeadEntity

@Dao
interface JualOrderHeadDao {

    @Upsert
    suspend fun upsert(entity: JualOrderHeadEntity)

    @Query("SELECT * FROM JualOrderHead WHERE noOrder = :noOrder")
    suspend fun selectByNoOrder(noOrder: String): JualOrderHeadEntity?

    /** Live orders newest first; only the OPEN ones when hanyaOpen is 1. */
    @Query("SELECT * FROM JualOrderHead WHERE isDeleted = 0 AND (:hanyaOpen = 0 OR status = 'OPEN') ORDER BY tanggal DESC, noOrder DESC")
    suspend fun selectDaftar(hanyaOpen: Int): List<JualOrderHeadEntity>

    @Query("SELECT MAX(noOrder) FROM JualOrderHead WHERE noOrder LIKE :prefix || '%'")
    suspend fun noOrderTerakhir(prefix: String): String?

    /** Marks an OPEN order as delivered by invoice noTrx; returns how many rows changed. */
    @Query("UPDATE JualOrderHead SET status = 'TERKIRIM', noTrx = :noTrx, tanggal = :tanggal, isSynced = 0, rowVersion = :rowVersion WHERE noOrder = :noOrder AND status = 'OPEN'")
    suspend fun markTerkirim(noOrder: String, noTrx: String, tanggal: String, rowVersion: Long): Int
}
