package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel
import snr.keikopos.models.SupplierModel

/** An item's quantity at a location. */
data class QtyPerBarang(val kode: String, val lokasi: String, val qty: Double)

/** The supplier (code) an item was bought from. */
data class SupplierBarang(val kode: String, val supplier: String)

/** What the reports read: sales, purchases, debt payments, items and their stock. */
@Dao
interface LaporanDao {

    @Query("SELECT * FROM Barang WHERE isDeleted = 0 ORDER BY kode")
    suspend fun barang(): List<BarangEntity>

    @Query("SELECT * FROM Stock WHERE isDeleted = 0")
    suspend fun stock(): List<StockEntity>

    @Query("SELECT * FROM Supplier WHERE isDeleted = 0 ORDER BY nama")
    suspend fun supplier(): List<SupplierModel>

    /** Quantities sold per item and location in a period (the first ten characters of the date), voided sales left out. */
    @Query(
        "SELECT d.kodeBarang AS kode, d.lokasi AS lokasi, SUM(COALESCE(d.qty, 0)) AS qty FROM JualDetail d " +
            "JOIN JualHead h ON h.noTrx = d.noTrx WHERE d.isDeleted = 0 AND h.isDeleted = 0 AND d.kodeBarang IS NOT NULL " +
            "AND substr(h.tanggal, 1, 10) BETWEEN :dari AND :sampai GROUP BY d.kodeBarang, d.lokasi"
    )
    suspend fun terjual(dari: String, sampai: String): List<QtyPerBarang>

    /** The supplier of each item's purchases, oldest first (the last one read wins). */
    @Query(
        "SELECT d.kodeBarang AS kode, h.supplier AS supplier FROM BeliDetail d JOIN BeliHead h ON h.noTrx = d.noTrx " +
            "WHERE d.isDeleted = 0 AND h.isDeleted = 0 AND d.kodeBarang IS NOT NULL AND h.supplier IS NOT NULL ORDER BY h.tanggal"
    )
    suspend fun supplierBeli(): List<SupplierBarang>

    @Query("SELECT * FROM BeliHead WHERE isDeleted = 0 ORDER BY tanggal, noTrx")
    suspend fun beli(): List<BeliHeadModel>

    @Query("SELECT * FROM Hutang WHERE isDeleted = 0 ORDER BY tanggal, noTrx")
    suspend fun bayarHutang(): List<HutangModel>

    /** Voided sales in a period, newest first. */
    @Query("SELECT * FROM JualHead WHERE isDeleted = 1 AND substr(tanggal, 1, 10) BETWEEN :dari AND :sampai ORDER BY tanggal DESC")
    suspend fun jualVoid(dari: String, sampai: String): List<JualHeadEntity>

    /** Sale lines given a discount, of sales not voided, in a period. */
    @Query(
        "SELECT d.* FROM JualDetail d JOIN JualHead h ON h.noTrx = d.noTrx WHERE d.isDeleted = 0 AND h.isDeleted = 0 " +
            "AND (COALESCE(d.discount, 0) > 0 OR COALESCE(d.subDiscount, 0) > 0) AND substr(h.tanggal, 1, 10) BETWEEN :dari AND :sampai ORDER BY h.tanggal"
    )
    suspend fun jualDiskon(dari: String, sampai: String): List<JualDetailEntity>

    /** Sales (not voided) in a period, oldest first. */
    @Query("SELECT * FROM JualHead WHERE isDeleted = 0 AND substr(tanggal, 1, 10) BETWEEN :dari AND :sampai ORDER BY tanggal, noTrx")
    suspend fun jual(dari: String, sampai: String): List<JualHeadEntity>

    /** Purchases in a period, oldest first. */
    @Query("SELECT * FROM BeliHead WHERE isDeleted = 0 AND substr(tanggal, 1, 10) BETWEEN :dari AND :sampai ORDER BY tanggal, noTrx")
    suspend fun beliPeriode(dari: String, sampai: String): List<BeliHeadModel>
}
