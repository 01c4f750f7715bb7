/*
 * Keeps item variants, each with its own stock. Stock moves by a delta applied in SQL, and a
 * variant's deletion is a flag under a new version. The per-item list is a Flow, which Room emits
 * again whenever the table changes.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.RoomRawQuery
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.entities.BarangVarianEntity

@Dao
interface BarangVarianDao {
    /**
     * Adds delta to the stored stock inside SQL, with no read first. For example, stok 10 with
     * delta -3 becomes 7. The row is also marked unsent under the new version. An unknown id
     * changes nothing.
     */
    @Query("UPDATE BarangVarian SET stok = stok + :delta, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun geserStok(id: String, delta: Double, rowVersion: Long)

    /**
     * Deleted variants are included.
     */
    @Query("SELECT * FROM BarangVarian WHERE kodeBarang IN (:kodes)")
    suspend fun selectByKodeList(kodes: List<String>): List<BarangVarianEntity>


    @Upsert
    suspend fun upsert(entity: BarangVarianEntity)

    /**
     * Live variants of one item, sorted by atribut1, then nilai1, then nilai2. Collectors receive
     * a new list on every change to the table.
     */
    @Query("SELECT * FROM BarangVarian WHERE isDeleted = 0 AND kodeBarang = :kodeBarang ORDER BY atribut1, nilai1, nilai2")
    fun selectByKodeBarang(kodeBarang: String): Flow<List<BarangVarianEntity>>

    /**
     * Includes rows flagged isDeleted.
     */
    @Query("SELECT * FROM BarangVarian")
    suspend fun selectAll(): List<BarangVarianEntity>

    /**
     * The deletion time becomes the row version, so the tombstone is picked up as a change.
     */
    @Query("UPDATE BarangVarian SET isDeleted = 1, isSynced = 0, rowVersion = :deletedAt WHERE id = :id")
    suspend fun deleteById(id: String, deletedAt: Long)

    /** The rows a query built by [siapkanUpsertBerkunci] finds. */
    @RawQuery
    suspend fun cari(query: RoomRawQuery): List<BarangVarianEntity>

    @Upsert
    suspend fun upsert(list: List<BarangVarianEntity>)
}
