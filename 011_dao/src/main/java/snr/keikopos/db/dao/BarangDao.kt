package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.models.v_BarangModel

@Dao
interface BarangDao {

    @Upsert
    suspend fun upsert(list: List<BarangEntity>)

    @Query("SELECT COUNT(*) FROM Barang WHERE isDeleted = 0")
    suspend fun countActive(): Long

    /** The catalogue rows (view v_Barang) of the items not deleted, by name. */
    @Query(
        "SELECT kode, nama, IFNULL(nama, '') AS nama_produk, tipeProduk AS type_produk, tipeProduk," +
            " IFNULL(plu, '') AS plu_barang, IFNULL(itemFormula, '') AS item_formula, harga, hpp, satuan," +
            " beratSatuan, supplier FROM Barang WHERE isDeleted = 0 ORDER BY nama"
    )
    suspend fun selectAllVBarang(): List<v_BarangModel>
}
