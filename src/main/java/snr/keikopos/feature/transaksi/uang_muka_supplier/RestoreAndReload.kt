/*
 * Restores the given entry by id, stamped with the current time in milliseconds, then reloads the
 * riwayat list into Compose state.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

import androidx.compose.runtime.MutableState
import snr.keikopos.db.dao.UangMukaSupplierDao
import snr.keikopos.db.entities.UangMukaSupplierEntity

private suspend fun restoreAndReload(
    dao: UangMukaSupplierDao,
    item: UangMukaSupplierEntity,
    list: MutableState<List<UangMukaSupplierEntity>>
) {
    dao.restore(item.id, System.currentTimeMillis())
    list.value = dao.selectRiwayat()
}
