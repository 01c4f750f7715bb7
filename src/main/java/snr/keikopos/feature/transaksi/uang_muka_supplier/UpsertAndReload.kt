/*
 * Inserts or updates the entity, then re-reads the riwayat list into list so the Compose state
 * reflects the write.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

import androidx.compose.runtime.MutableState
import snr.keikopos.db.dao.UangMukaSupplierDao
import snr.keikopos.db.entities.UangMukaSupplierEntity

internal suspend fun upsertAndReload(
    dao: UangMukaSupplierDao,
    entity: UangMukaSupplierEntity,
    list: MutableState<List<UangMukaSupplierEntity>>
) {
    dao.upsert(entity)
    list.value = dao.selectRiwayat()
}
