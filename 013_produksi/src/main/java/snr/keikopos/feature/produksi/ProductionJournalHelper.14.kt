package snr.keikopos.feature.produksi

import snr.keikopos.db.dao.gerak
import snr.keikopos.db.entities.StockEntity
import java.util.UUID

class ProductionJournalHelper {

    suspend fun calculateAndUpdateHpp(
        stockDao: snr.keikopos.db.dao.StockDao,
        bomDao: snr.keikopos.db.dao.BillOfMaterialsDao,
        matUseDao: snr.keikopos.db.dao.ProductionMaterialUseDao,
        planDao: snr.keikopos.db.dao.ProductionPlanDao,
        resultDao: snr.keikopos.db.dao.ProductionResultDao,
        lokasi: String?,
        noSpk: String,
        totalSelesai: Double,
        totalGagal: Double
    ): Double { // returns total material cost
        val plans = planDao.selectByNoSpk(noSpk)
        val results = resultDao.selectByNoSpk(noSpk)
        val materials = matUseDao.selectByNoSpk(noSpk)

        if (plans.isEmpty() && results.isEmpty()) return 0.0

        // Floor of 1 keeps the share division finite when both totals are zero. Shares use these
        // caller totals, not the result rows, so they need not add up to 1.
        val totalQtyProduk = (totalSelesai + totalGagal).coerceAtLeast(1.0)

        var grandTotalBiaya = 0.0

        // Hitung materi bersama (kodeProduk == null) untuk alokasi proporsional
        val sharedMat = materials.filter { it.kodeProduk == null }
        var sharedBiaya = 0.0
        sharedMat.forEach { m ->
            val st = stockDao.selectByKode(m.kodeBahan).firstOrNull()
            sharedBiaya += m.qty * (st?.hpp ?: 0.0)
        }

        // ── Hitung HPP per produk (material langsung + material bersama proporsional) ──
        val productCodesInUse = plans.map { it.kodeProduk } + results.map { it.kodeProduk }
        // distinct() keeps a product found in both plans and results from being booked twice.
        productCodesInUse.distinct().forEach { kodeProd ->
            val prodResults = results.filter { it.kodeProduk == kodeProd }
            val qtyProdSelesai = prodResults.sumOf { it.qty }
            val qtyProd = qtyProdSelesai + prodResults.sumOf { it.qtyGagal }
            // Products with no finished or failed result get no cost, and their dedicated material
            // is left out of the total.
            if (qtyProd <= 0) return@forEach

            // Material spesifik produk
            val dedicatedMat = materials.filter { it.kodeProduk == kodeProd }
            var dedicatedBiaya = 0.0
            dedicatedMat.forEach { m ->
                val st = stockDao.selectByKode(m.kodeBahan).firstOrNull()
                dedicatedBiaya += m.qty * (st?.hpp ?: 0.0)
            }

            // Alokasi proporsional material bersama
            val shareRatio = qtyProd / totalQtyProduk
            val prodBiaya = dedicatedBiaya + (sharedBiaya * shareRatio)
            grandTotalBiaya += prodBiaya
            // Failed units take their share, so unit cost is spread over finished plus failed.
            val hppPerUnit = if (qtyProd > 0) prodBiaya / qtyProd else 0.0

            // Update stok produk jadi dengan HPP weighted average
            val stockExists = stockDao.selectByKode(kodeProd)
            val target = lokasi ?: "TK"
            // Prefers the row at the target location, otherwise any row for this product.
            val existing = stockExists.find { it.lokasi == target } ?: stockExists.firstOrNull()
            if (existing != null) {
                val newStok = existing.stok + qtyProdSelesai
                // Weighted average only when there is existing stock and a new unit cost;
                // otherwise the new unit cost is taken as is.
                val newHpp = if (existing.stok > 0 && hppPerUnit > 0) {
                    (existing.hpp * existing.stok + hppPerUnit * qtyProdSelesai) / newStok
                } else {
                    hppPerUnit
                }
                val tipeProduk = existing.tipeProduk ?: "BARANG_JADI"
                stockDao.upsert(
                    existing.gerak(qtyMasuk = qtyProdSelesai).copy(
                        hpp = newHpp,
                        updatedAt = System.currentTimeMillis(),
                        isSynced = 0,
                        tipeProduk = tipeProduk
                    )
                )
            } else {
                // Produk belum ada di stok: buat entri baru dari hasil produksi
                stockDao.upsert(
                    StockEntity(
                        id = UUID.randomUUID().toString(),
                        kode = kodeProd,
                        lokasi = lokasi ?: "TK",
                        hpp = hppPerUnit,
                        stok = qtyProdSelesai,
                        updatedAt = System.currentTimeMillis(),
                        stokAwal = qtyProdSelesai,
                        tipeProduk = "BARANG_JADI"
                    )
                )
            }
        }

        // Return the total material cost only.
        return grandTotalBiaya
    }
}
