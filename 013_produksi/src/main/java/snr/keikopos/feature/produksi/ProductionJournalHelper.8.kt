package snr.keikopos.feature.produksi

import java.util.UUID
import snr.keikopos.db.dao.StockDao
import snr.keikopos.db.dao.gerak
import snr.keikopos.db.dao.setStokFisik
import snr.keikopos.db.entities.StockEntity

object ProductionJournalHelper {

    suspend fun addFinishedGoods(
        stockDao: StockDao,
        kodeProduk: String,
        lokasi: String?,
        qty: Double,
        hppPerUnit: Double
    ) {
        if (qty <= 0) return
        // Pick the stok row matching the target lokasi (default TK);
        // fall back to the first row for this kode.
        val all = stockDao.selectByKode(kodeProduk)
        val existing = all.firstOrNull { it.lokasi == (lokasi ?: "TK") } ?: all.firstOrNull()
        // With no stok row for this kode, a new one is created with stok and produksi both equal
        // to qty.
        if (existing == null) {
            stockDao.upsert(StockEntity(
                id = UUID.randomUUID().toString(),
                kode = kodeProduk,
                lokasi = lokasi ?: "TK",
                stok = qty,
                hpp = hppPerUnit,
                produksi = qty,
                tipeProduk = "BARANG_JADI",
                lastUpdate = System.currentTimeMillis()
            ))
            return
        }
        // Weighted average HPP
        val newStok  = existing.stok + qty
        // Example: 10 pcs at 1000 plus 5 pcs at 1300 gives (10000 + 6500) / 15 = 1100. When
        // existing stok is zero or negative, the new lot's HPP is used as is.
        val newHpp   = if (existing.stok > 0 && hppPerUnit > 0)
            (existing.hpp * existing.stok + hppPerUnit * qty) / newStok
        else hppPerUnit
        // Record the inbound movement, then set the new HPP and product type.
        val updated = existing
            .gerak(dMasuk = qty)
            .copy(
                hpp        = newHpp,
                tipeProduk = existing.tipeProduk ?: "BARANG_JADI",
                lastUpdate = System.currentTimeMillis(),
                synced     = 0
            )
        stockDao.upsert(updated)
    }

    /**
     * Inverse of [addFinishedGoods]: takes back the qty a 'Penerimaan Barang Jadi'
     * added, on the same lokasi-matched stok row. Returns an error message when the
     * row is missing or its stok is below qty, otherwise null.
     */
    suspend fun removeFinishedGoods(
        stockDao: StockDao,
        kodeProduk: String,
        lokasi: String?,
        qty: Double,
        hppPerUnit: Double
    ): String? {
        // A zero or negative qty counts as success and leaves stok unchanged.
        if (qty <= 0) return null
        val all = stockDao.selectByKode(kodeProduk)
        val existing = all.firstOrNull { it.lokasi == (lokasi ?: "TK") } ?: all.firstOrNull()
            ?: return "Baris stok $kodeProduk tidak ditemukan — penerimaan tidak bisa dibatalkan."
        // The 0.001 tolerance absorbs rounding, so stok 4.9995 against qty 5 passes and is then
        // clamped to 0 rather than refused.
        if (existing.stok + 1e-3 < qty) {
            // Refuse only when stok is below qty; otherwise remove qty and clamp at 0.
            return "Stok $kodeProduk tinggal ${existing.stok} pcs dari $qty pcs yang diterima " +
                "(sisanya sudah terjual). Batalkan/retur penjualannya dulu, lalu ulangi."
        }
        val newStok = (existing.stok - qty).coerceAtLeast(0.0)
        // Weighted-average inverse: subtract this lot's value, keep the rest's HPP.
        val nilaiSisa = existing.stok * existing.hpp - qty * hppPerUnit
        // Example: 15 pcs at 1100 minus 5 pcs at 1300 leaves 16500 - 6500 = 10000 over 10 pcs, so
        // 1000. Near-empty stok sets HPP to 0 instead of dividing by almost nothing.
        val newHpp = if (newStok <= 1e-3) 0.0 else (nilaiSisa / newStok).coerceAtLeast(0.0)
        val rolled = existing.copy(
            produksi = (existing.produksi - qty).coerceAtLeast(0.0),
            hpp = newHpp,
            synced = 0
        )
        // Set the physical stok to the clamped value.
        val clamped = rolled.setStokFisik(newStok)
        stockDao.upsert(clamped)
        return null
    }

}
