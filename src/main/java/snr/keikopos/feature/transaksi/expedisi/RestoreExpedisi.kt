/*
 * Restores an expedisi by id through the DAO, passing the current time, then reloads the caller's
 * data.
 */
package snr.keikopos.feature.transaksi.expedisi

import snr.keikopos.db.dao.ExpedisiDao
import snr.keikopos.db.entities.ExpedisiEntity

internal suspend fun restoreExpedisi(
    dao: ExpedisiDao,
    item: ExpedisiEntity,
    loadData: suspend () -> Unit
) {
    dao.restore(item.id, System.currentTimeMillis())
    loadData()
}
