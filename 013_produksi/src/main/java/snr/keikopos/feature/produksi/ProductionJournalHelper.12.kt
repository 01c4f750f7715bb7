package snr.keikopos.feature.produksi

import java.util.UUID
import snr.keikopos.db.dao.BillOfMaterialsDao
import snr.keikopos.db.dao.ProductionMaterialUseDao
import snr.keikopos.db.dao.ProductionPlanDao
import snr.keikopos.db.dao.StockDao
import snr.keikopos.db.dao.gerak
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.util.DateTimeUtils

object ProductionJournalHelper {
    /**
     * Returns the total material cost for every plan under this SPK. It also deducts each
     * material's stock and writes a material-use row, so calling it twice for the same SPK deducts
     * twice.
     */
    suspend fun calculateStartHpp(
        stockDao: StockDao,
        bomDao: BillOfMaterialsDao,
        matUseDao: ProductionMaterialUseDao,
        planDao: ProductionPlanDao,
        lokasi: String?,
        noSpk: String,
        userId: String? = null
    ): Double {
        // ✅ Hitung total HPP dari semua rencana produksi di SPK ini
        val myPlans = planDao.selectByNoSpk(noSpk)
        if (myPlans.isEmpty()) return 0.0

        var totalHppAwal = 0.0
        // Runs across all plans, so sortOrder is unique within one call.
        var sortCounter = 0

        for (plan in myPlans) {
            val bomItems = bomDao.selectByProduk(plan.kodeProduk)
            if (bomItems.isEmpty()) continue

            for (item in bomItems) {
                val allStocks = stockDao.selectByKode(item.kodeBahan)
                // Lokasi bahan: dari BOM, lalu lokasi yang diminta, default "TK"
                val lokasiBahan = item.lokasi ?: lokasi ?: "TK"
                // When no stock row matches the location, the first row from any location is used.
                val stok = allStocks.find { it.lokasi == lokasiBahan } ?: allStocks.firstOrNull()

                // Materials with no stock row are skipped: no cost, no deduction, no usage row.
                if (stok != null) {
                    // Per-unit BOM quantity times the planned quantity, e.g. 0.5 × 20 = 10; the
                    // cost is 10 × that row's hpp.
                    val qtyPakai = item.qty * plan.qtyRencana
                    val actualCost = qtyPakai * stok.hpp
                    totalHppAwal += actualCost

                    // Potong stok bahan baku fisik
                    val newGerak = stok.gerak(qtyK = qtyPakai).copy(
                        isSynced = 0,
                        tipeProduk = stok.tipeProduk ?: "BAHAN_BAKU"
                    )
                    stockDao.upsert(newGerak)

                    // Catat penggunaan bahan
                    val matUse = ProductionMaterialUseEntity(
                        id = UUID.randomUUID().toString(),
                        spkNumber = noSpk,
                        kodeBahan = item.kodeBahan,
                        qtyPakai = qtyPakai,
                        satuan = item.satuan,
                        lokasi = lokasiBahan,
                        tanggalUse = DateTimeUtils.getCurrentDateTimeString().take(10),
                        userId = userId,
                        sortOrder = sortCounter++,
                        varianId = item.varianId,
                        kodeProduk = plan.kodeProduk,
                        updatedAt = System.currentTimeMillis(),
                        isDeleted = 0,
                        isSynced = 0
                    )
                    matUseDao.upsert(matUse)
                }
            }
        }

        return totalHppAwal
    }

}
