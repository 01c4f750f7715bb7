package snr.keikopos.shared.repository

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ProductionOrderEntity

/** Saves production orders (SPK) into the database in use, marked for the sync. */
class ProductionOrderRepository {
    suspend fun save(spk: ProductionOrderEntity) =
        DatabaseHelper.getDatabase().productionOrderDao().upsert(spk.copy(updatedAt = System.currentTimeMillis(), isSynced = 0))
}
