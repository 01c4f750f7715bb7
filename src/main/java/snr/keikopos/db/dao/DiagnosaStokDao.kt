package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query

/** A quantity per item code. */
data class JumlahPerBarang(val kode: String, val jumlah: Double)

/** An item's opening stock and stock counter, over its locations. */
data class StokPerBarang(val kode: String, val nama: String?, val awal: Double, val stok: Double)

/** The sums the stock-difference diagnosis compares. */
@Dao
interface DiagnosaStokDao {
    @Query("SELECT kodeBarang AS kode, SUM(qty) AS jumlah FROM JualDetail WHERE isDeleted = 0 AND kodeBarang IS NOT NULL GROUP BY kodeBarang")
    suspend fun jualPerBarang(): List<JumlahPerBarang>

    @Query("SELECT kodeBarang AS kode, SUM(qty) AS jumlah FROM BeliDetail WHERE isDeleted = 0 AND kodeBarang IS NOT NULL GROUP BY kodeBarang")
    suspend fun beliPerBarang(): List<JumlahPerBarang>

    /** A live sales return's lines add their qty, a live purchase return's take it away. */
    @Query("SELECT d.kodeBarang AS kode, SUM(CASE WHEN h.jenis = 'JUAL' THEN d.qty ELSE -d.qty END) AS jumlah FROM ReturDetail d JOIN ReturHead h ON h.noTrx = d.noRetur WHERE h.isDeleted = 0 GROUP BY d.kodeBarang")
    suspend fun returPerBarang(): List<JumlahPerBarang>

    @Query("SELECT kodeBarang AS kode, SUM(selisih) AS jumlah FROM StockOpname WHERE isDeleted = 0 AND selisih IS NOT NULL GROUP BY kodeBarang")
    suspend fun opnamePerBarang(): List<JumlahPerBarang>

    @Query("SELECT kodeProduk AS kode, SUM(qty) AS jumlah FROM ProductionResult WHERE isDeleted = 0 GROUP BY kodeProduk")
    suspend fun produksiPerBarang(): List<JumlahPerBarang>

    /** Items with a live variant are left out: their counter follows the sum of their variants. */
    @Query("SELECT s.kode AS kode, MAX(b.nama) AS nama, SUM(s.awal) AS awal, SUM(s.stok) AS stok FROM Stock s LEFT JOIN Barang b ON b.kode = s.kode WHERE s.isDeleted = 0 AND (:kode IS NULL OR s.kode = :kode) AND NOT EXISTS (SELECT 1 FROM BarangVarian v WHERE v.kodeBarang = s.kode AND v.isDeleted = 0) GROUP BY s.kode")
    suspend fun stokPerBarang(kode: String?): List<StokPerBarang>
}
