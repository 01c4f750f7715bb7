/*
 * Restores the entry matching item.id at the current time in milliseconds, then re-reads the
 * riwayat list so the state shows the change.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

import androidx.compose.runtime.MutableState
import snr.keikopos.db.dao.UangMukaSupplierDao
import snr.keikopos.db.entities.UangMukaSupplierEntity

private suspend fun restoreItemAndReload(
    dao: UangMukaSupplierDao,
    item: UangMukaSupplierEntity,
    list: MutableState<List<UangMukaSupplierEntity>>
) {
    dao.restore(item.id, System.currentTimeMillis())
    list.value = dao.selectRiwayat()
}
