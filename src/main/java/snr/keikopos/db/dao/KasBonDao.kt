/*
 * Gives Room access to employee kas bon rows keyed by noTrx: upserts, lists, a date-bounded paged
 * search with its count, and sync bookkeeping. The list and search views skip rows flagged
 * isDeleted and put the newest tanggal first, with noTrx breaking ties. selectByKaryawan runs
 * oldest first instead. selectUnsynced and selectAfter include flagged rows.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.entities.KasBonKaryawanEntity

@Dao
interface KasBonDao {

    @Upsert
    suspend fun upsert(entity: KasBonKaryawanEntity)

    @Upsert
    @Transaction
    suspend fun upsert(list: List<KasBonKaryawanEntity>)

    @Query("SELECT * FROM KasBonKaryawan WHERE isDeleted = 0 ORDER BY tanggal DESC, noTrx DESC")
    fun selectAll(): Flow<List<KasBonKaryawanEntity>>

    @Query("SELECT * FROM KasBonKaryawan WHERE isDeleted = 0 ORDER BY tanggal DESC, noTrx DESC")
    suspend fun selectAllList(): List<KasBonKaryawanEntity>

    /**
     * Returns one employee's live rows, oldest tanggal first.
     */
    @Query("SELECT * FROM KasBonKaryawan WHERE karyawanId = :karyawanId AND isDeleted = 0 ORDER BY tanggal ASC")
    suspend fun selectByKaryawan(karyawanId: String): List<KasBonKaryawanEntity>

    @Query("SELECT * FROM KasBonKaryawan WHERE noTrx = :noTrx")
    suspend fun selectByNoTrx(noTrx: String): KasBonKaryawanEntity?

    @Query("""
        SELECT * FROM KasBonKaryawan
        WHERE isDeleted = 0
          AND (:dari = '' OR COALESCE(tanggal, '') >= :dari)
          AND (:sampai = '' OR COALESCE(tanggal, '') <= :sampai)
          AND (:q = '' OR LOWER(COALESCE(noTrx,'')) LIKE ('%' || LOWER(:q) || '%')
               OR LOWER(COALESCE(namaKaryawan,'')) LIKE ('%' || LOWER(:q) || '%')
               OR LOWER(COALESCE(keterangan,'')) LIKE ('%' || LOWER(:q) || '%'))
        ORDER BY COALESCE(tanggal, '') DESC, noTrx DESC
        LIMIT :limit OFFSET :offset
        """)
    /**
     * An empty dari, sampai or q turns that filter off. tanggal is compared as text, and a null
     * tanggal counts as empty. Such a row passes any sampai bound but fails any non-empty dari. q
     * matches noTrx, namaKaryawan or keterangan without regard to case, because LOWER is applied
     * to both sides.
     */
    suspend fun selectBonPaged(dari: String, sampai: String, q: String, limit: Long, offset: Long): List<KasBonKaryawanEntity>

    @Query("""
        SELECT COUNT(*) FROM KasBonKaryawan
        WHERE isDeleted = 0
          AND (:dari = '' OR COALESCE(tanggal, '') >= :dari)
          AND (:sampai = '' OR COALESCE(tanggal, '') <= :sampai)
          AND (:q = '' OR LOWER(COALESCE(noTrx,'')) LIKE ('%' || LOWER(:q) || '%')
               OR LOWER(COALESCE(namaKaryawan,'')) LIKE ('%' || LOWER(:q) || '%')
               OR LOWER(COALESCE(keterangan,'')) LIKE ('%' || LOWER(:q) || '%'))
        """)
    /**
     * Uses the same conditions as selectBonPaged without paging, giving the total used to count
     * pages.
     */
    suspend fun hitungBonPaged(dari: String, sampai: String, q: String): Long

    @Query("SELECT * FROM KasBonKaryawan WHERE isSynced = 0")
    suspend fun selectUnsynced(): List<KasBonKaryawanEntity>

    /**
     * Keyed by noTrx rather than an id. An unknown noTrx updates nothing.
     */
    @Query("UPDATE KasBonKaryawan SET isSynced = :isSynced WHERE noTrx = :noTrx")
    suspend fun updateSyncStatus(noTrx: String, isSynced: Int)

    @Query("SELECT MAX(rowVersion) FROM KasBonKaryawan")
    suspend fun getMaxRowVersion(): Long?

    @Query("SELECT * FROM KasBonKaryawan WHERE (rowVersion > :lastVersion OR (rowVersion = 0 AND :lastVersion = 0)) ORDER BY rowVersion ASC")
    suspend fun selectAfter(lastVersion: Long): List<KasBonKaryawanEntity>

    @Query("DELETE FROM KasBonKaryawan")
    suspend fun deleteAll()
}
