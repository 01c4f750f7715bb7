/*
 * Stores bill-of-materials rows in Room and reads them back for display, search and sync. The
 * display reads skip rows flagged isDeleted and order by produkJadi, then urutanProses.
 * selectUnsynced and selectAfter return flagged rows too, so deletions can be sent during sync.
 * selectBoPaged and hitungBo share one filter, so the count gives the total for the same q.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.entities.BillOfMaterialsEntity

@Dao
interface BillOfMaterialsDao {

    @Upsert
    suspend fun upsert(entity: BillOfMaterialsEntity)

    @Upsert
    @Transaction
    suspend fun upsert(list: List<BillOfMaterialsEntity>)

    @Query("SELECT * FROM BillOfMaterials WHERE isDeleted = 0 ORDER BY produkJadi, urutanProses ASC")
    fun selectAll(): Flow<List<BillOfMaterialsEntity>>

    @Query("SELECT * FROM BillOfMaterials WHERE isDeleted = 0 ORDER BY produkJadi, urutanProses ASC")
    suspend fun selectAllList(): List<BillOfMaterialsEntity>

    @Query("SELECT * FROM BillOfMaterials WHERE isSynced = 0")
    suspend fun selectUnsynced(): List<BillOfMaterialsEntity>

    @Query("SELECT * FROM BillOfMaterials WHERE produkJadi = :kodeProduk AND isDeleted = 0 ORDER BY urutanProses ASC")
    suspend fun selectByProduk(kodeProduk: String): List<BillOfMaterialsEntity>

    @Query("SELECT * FROM BillOfMaterials WHERE id = :id")
    suspend fun selectById(id: String): BillOfMaterialsEntity?

    @Query("""
        SELECT * FROM BillOfMaterials
        WHERE isDeleted = 0
          AND (:q = '' OR produkJadi LIKE '%' || :q || '%' OR kodeBahan LIKE '%' || :q || '%'
               OR COALESCE(namaProses, '') LIKE '%' || :q || '%')
        ORDER BY produkJadi ASC, urutanProses ASC
        LIMIT :limit OFFSET :offset
        """)
    /**
     * An empty q matches every live row. Otherwise q must appear inside produkJadi, kodeBahan or
     * namaProses, and a null namaProses counts as empty. Page n, counted from 0, with limit 20
     * uses offset 20n.
     */
    suspend fun selectBoPaged(q: String, limit: Int, offset: Int): List<BillOfMaterialsEntity>

    @Query("""
        SELECT COUNT(*) FROM BillOfMaterials
        WHERE isDeleted = 0
          AND (:q = '' OR produkJadi LIKE '%' || :q || '%' OR kodeBahan LIKE '%' || :q || '%'
               OR COALESCE(namaProses, '') LIKE '%' || :q || '%')
        """)
    suspend fun hitungBo(q: String): Int

    /**
     * Removes the product's rows outright, including ones already flagged isDeleted.
     */
    @Query("DELETE FROM BillOfMaterials WHERE produkJadi = :kodeProduk")
    suspend fun deleteByProduk(kodeProduk: String)

    @Query("DELETE FROM BillOfMaterials")
    suspend fun deleteAll()

    /**
     * Returns null when the table is empty.
     */
    @Query("SELECT MAX(rowVersion) FROM BillOfMaterials")
    suspend fun getMaxRowVersion(): Long?

    @Query("SELECT * FROM BillOfMaterials WHERE (rowVersion > :lastVersion OR (rowVersion = 0 AND :lastVersion = 0)) ORDER BY rowVersion ASC")
    suspend fun selectAfter(lastVersion: Long): List<BillOfMaterialsEntity>
}
