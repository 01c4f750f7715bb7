/*
 * Gives the item catalogue its reads and writes on Barang. Every catalogue read joins each item to
 * the sum of its live Stock rows. The search screen pairs selectVBarangFilteredCount with
 * selectVBarangFilteredPaged, and the filter it passes uses selectDistinctTipeProduk for its
 * types. Deleting an item only flags the row, so most reads filter on isDeleted = 0.
 * selectByKodeTermasukTerhapus and selectView can also return deleted rows.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.models.v_BarangModel

/**
 * Items are matched by kode without regard to case in every lookup by code. The stok column is the
 * sum of live Stock rows for the same kode, and is NULL when the item has none.
 */
@Dao
interface BarangDao {
    /** How many live items of type [tipe] (empty: any) hold each of the words w1..w4 (empty: any) in code, name, PLU or formula. */
    @Query("SELECT COUNT(*) FROM Barang b WHERE b.isDeleted = 0 AND (:tipe = '' OR b.tipeProduk = :tipe) AND (:w1 = '' OR LOWER(b.kode || ' ' || IFNULL(b.nama, '') || ' ' || IFNULL(b.plu, '') || ' ' || IFNULL(b.itemFormula, '')) LIKE '%' || LOWER(:w1) || '%') AND (:w2 = '' OR LOWER(b.kode || ' ' || IFNULL(b.nama, '') || ' ' || IFNULL(b.plu, '') || ' ' || IFNULL(b.itemFormula, '')) LIKE '%' || LOWER(:w2) || '%') AND (:w3 = '' OR LOWER(b.kode || ' ' || IFNULL(b.nama, '') || ' ' || IFNULL(b.plu, '') || ' ' || IFNULL(b.itemFormula, '')) LIKE '%' || LOWER(:w3) || '%') AND (:w4 = '' OR LOWER(b.kode || ' ' || IFNULL(b.nama, '') || ' ' || IFNULL(b.plu, '') || ' ' || IFNULL(b.itemFormula, '')) LIKE '%' || LOWER(:w4) || '%')")
    suspend fun selectVBarangFilteredCount(w1: String, w2: String, w3: String, w4: String, tipe: String): Long

    /** One page of those items as catalogue rows, by name. */
    @Query(
        "SELECT b.id, b.kode, b.nama, IFNULL(b.nama, '') AS nama_produk, b.tipeProduk AS type_produk, b.tipeProduk," +
            " IFNULL(b.plu, '') AS plu_barang, IFNULL(b.itemFormula, '') AS item_formula, b.harga, b.hpp, b.satuan," +
            " b.beratSatuan, b.supplier, b.jenis, b.stokMin, b.isi1, b.isi2, b.isi3, b.isDeleted," +
            " (SELECT SUM(s.stok) FROM Stock s WHERE s.kode = b.kode AND s.isDeleted = 0) AS stok" +
            " FROM Barang b WHERE b.isDeleted = 0 AND (:tipe = '' OR b.tipeProduk = :tipe) AND (:w1 = '' OR LOWER(b.kode || ' ' || IFNULL(b.nama, '') || ' ' || IFNULL(b.plu, '') || ' ' || IFNULL(b.itemFormula, '')) LIKE '%' || LOWER(:w1) || '%') AND (:w2 = '' OR LOWER(b.kode || ' ' || IFNULL(b.nama, '') || ' ' || IFNULL(b.plu, '') || ' ' || IFNULL(b.itemFormula, '')) LIKE '%' || LOWER(:w2) || '%') AND (:w3 = '' OR LOWER(b.kode || ' ' || IFNULL(b.nama, '') || ' ' || IFNULL(b.plu, '') || ' ' || IFNULL(b.itemFormula, '')) LIKE '%' || LOWER(:w3) || '%') AND (:w4 = '' OR LOWER(b.kode || ' ' || IFNULL(b.nama, '') || ' ' || IFNULL(b.plu, '') || ' ' || IFNULL(b.itemFormula, '')) LIKE '%' || LOWER(:w4) || '%') ORDER BY b.nama LIMIT :limit OFFSET :offset"
    )
    /**
     * The WHERE clause must stay word for word the same as the count query's, or the page count
     * and the pages will disagree. Each non-empty word must occur in the lowercased text "kode
     * nama plu formula", in any order. Paging is by offset over rows sorted by name. For example,
     * limit 50 with offset 100 returns the 101st to 150th matching items.
     */
    suspend fun selectVBarangFilteredPaged(w1: String, w2: String, w3: String, w4: String, tipe: String, limit: Long, offset: Long): List<v_BarangModel>

    /**
     * NULL and empty types are left out, so no listed type can collide with the empty string that
     * the filters read as "any type".
     */
    @Query("SELECT DISTINCT tipeProduk FROM Barang WHERE isDeleted = 0 AND tipeProduk IS NOT NULL AND tipeProduk <> '' ORDER BY tipeProduk")
    suspend fun selectDistinctTipeProduk(): List<String>

    /**
     * A code can match both a live and a deleted row. Sorting isDeleted ascending with LIMIT 1
     * returns the live one first, and a deleted row only when no live one exists. For example,
     * "abc" finds a live "ABC" before a deleted "Abc".
     */
    @Query("SELECT * FROM Barang WHERE kode = :kode COLLATE NOCASE ORDER BY isDeleted ASC LIMIT 1")
    suspend fun selectByKodeTermasukTerhapus(kode: String): BarangEntity?


    @Upsert
    suspend fun upsert(list: List<BarangEntity>)

    /**
     * Counts the whole live catalogue, with no word or type filter.
     */
    @Query("SELECT COUNT(*) FROM Barang WHERE isDeleted = 0")
    suspend fun countActive(): Long

    /** The catalogue rows (view v_Barang) of the items not deleted, by name. */
    @Query(
        "SELECT b.id, b.kode, b.nama, IFNULL(b.nama, '') AS nama_produk, b.tipeProduk AS type_produk, b.tipeProduk," +
            " IFNULL(b.plu, '') AS plu_barang, IFNULL(b.itemFormula, '') AS item_formula, b.harga, b.hpp, b.satuan," +
            " b.beratSatuan, b.supplier, b.jenis, b.stokMin, b.isi1, b.isi2, b.isi3, b.isDeleted," +
            " (SELECT SUM(s.stok) FROM Stock s WHERE s.kode = b.kode AND s.isDeleted = 0) AS stok" +
            " FROM Barang b WHERE b.isDeleted = 0 ORDER BY b.nama"
    )
    /**
     * Gives the same columns as the paged query, with no filter or paging, so every live item is
     * loaded at once.
     */
    suspend fun selectAllVBarang(): List<v_BarangModel>

    /**
     * Inserts the item, or replaces the stored row that has the same primary key.
     */
    @Upsert
    suspend fun upsert(entity: BarangEntity)

    /**
     * Deleted rows are skipped, so a code that only exists as a deleted row gives null here.
     * selectByKodeTermasukTerhapus still finds that row.
     */
    @Query("SELECT * FROM Barang WHERE isDeleted = 0 AND kode = :kode COLLATE NOCASE")
    suspend fun selectByKode(kode: String): BarangEntity?

    @Query("UPDATE Barang SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun softDelete(id: String, rowVersion: Long)

    /**
     * The item view: each item with its live stock summed over the locations. Rows flagged
     * isDeleted come only with termasukTerhapus; kode, when given, picks one item.
     */
    @Query(
        "SELECT b.id, b.kode, b.nama, IFNULL(b.nama, '') AS nama_produk, b.tipeProduk AS type_produk, b.tipeProduk," +
            " IFNULL(b.plu, '') AS plu_barang, IFNULL(b.itemFormula, '') AS item_formula, b.harga, b.hpp, b.satuan," +
            " b.beratSatuan, b.supplier, b.jenis, b.stokMin, b.isi1, b.isi2, b.isi3, b.isDeleted," +
            " (SELECT SUM(s.stok) FROM Stock s WHERE s.kode = b.kode AND s.isDeleted = 0) AS stok" +
            " FROM Barang b WHERE (:termasukTerhapus = 1 OR b.isDeleted = 0) AND (:kode IS NULL OR b.kode = :kode COLLATE NOCASE)" +
            " ORDER BY b.isDeleted ASC, b.nama ASC"
    )
    /**
     * Only the value 1 brings deleted rows in; 0 or any other value leaves them out. With kode
     * null, every item is returned; with a code, only that item is. Live rows come before deleted
     * ones, and each group is sorted by name.
     */
    suspend fun selectView(termasukTerhapus: Int, kode: String?): List<v_BarangModel>
}
