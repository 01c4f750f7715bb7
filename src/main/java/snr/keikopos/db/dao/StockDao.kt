package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.StockEntity

@Dao
interface StockDao {
    @Query("SELECT * FROM Stock WHERE kode IN (:kodes)")
    suspend fun selectByKodeList(kodes: List<String>): List<StockEntity>

    @Query("SELECT * FROM Stock WHERE kode = :kode AND lokasi = :lokasi AND isDeleted = 0 LIMIT 1")
    suspend fun selectByKodeDanLokasi(kode: String, lokasi: String): StockEntity?


    @Upsert
    suspend fun upsert(entity: StockEntity)

    /**
     * Includes rows flagged isDeleted.
     */
    @Query("SELECT * FROM Stock WHERE kode = :kode")
    suspend fun selectByKode(kode: String): List<StockEntity>

    /**
     * Includes rows flagged isDeleted.
     */
    @Query("SELECT * FROM Stock")
    suspend fun selectAll(): List<StockEntity>

    @Query("SELECT COUNT(*) FROM Stock WHERE isDeleted = 0 AND lokasi = :lokasi")
    suspend fun countByLokasi(lokasi: String): Int

    /** Tombstones the stock rows of a location (by its code or id); returns how many. */
    @Query("UPDATE Stock SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE isDeleted = 0 AND (lokasi = :kode OR lokasi = :id)")
    suspend fun tombstoneByLokasi(kode: String, id: String, rowVersion: Long): Int

    /** The store (TK) row of an item, made when it has no live row there. */
    @Query("INSERT OR IGNORE INTO Stock (id, kode, lokasi, awal, stok, isDeleted, rowVersion, isSynced) SELECT :kode || '_TK', :kode, 'TK', 0, 0, 0, 0, 0 WHERE NOT EXISTS (SELECT 1 FROM Stock WHERE kode = :kode AND lokasi = 'TK' AND isDeleted = 0)")
    suspend fun pastikanBarisToko(kode: String)

    /** The store stock of an item becomes the sum of its live variants' stock. */
    @Query("UPDATE Stock SET stok = (SELECT COALESCE(SUM(stok), 0) FROM BarangVarian WHERE kodeBarang = :kode AND isDeleted = 0), isSynced = 0, rowVersion = :rowVersion WHERE kode = :kode AND lokasi = 'TK'")
    suspend fun stokTokoDariVarian(kode: String, rowVersion: Long)

    @Upsert
    suspend fun upsert(list: List<StockEntity>)

    /** Moves the stock of an item at a location by delta (a sale moves it down), making the row when it has no live row there. */
    @Query("INSERT OR IGNORE INTO Stock (id, kode, lokasi, awal, stok, isDeleted, rowVersion, isSynced) SELECT :kode || '_' || :lokasi, :kode, :lokasi, 0, 0, 0, 0, 0 WHERE NOT EXISTS (SELECT 1 FROM Stock WHERE kode = :kode AND lokasi = :lokasi AND isDeleted = 0)")
    suspend fun pastikanBaris(kode: String, lokasi: String)

    @Query("UPDATE Stock SET stok = stok + :delta, isSynced = 0, rowVersion = :rowVersion WHERE kode = :kode AND lokasi = :lokasi AND isDeleted = 0")
    suspend fun geserStok(kode: String, lokasi: String, delta: Double, rowVersion: Long)

    /** A purchase sets the average cost and the last purchase price of an item at a location. */
    @Query("UPDATE Stock SET hpp = :hpp, lastHpp = :lastHpp, isSynced = 0, rowVersion = :rowVersion WHERE kode = :kode AND lokasi = :lokasi AND isDeleted = 0")
    suspend fun aturHppBeli(kode: String, lokasi: String, hpp: Double, lastHpp: Double, rowVersion: Long)

    @Query("SELECT COUNT(*) FROM Stock WHERE isSynced = 0")
    suspend fun countPending(): Int
}
