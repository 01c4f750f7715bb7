/*
 * Restores the entry by its id with the current epoch-millisecond time, then replaces list with a
 * fresh riwayat query result.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

import androidx.compose.runtime.MutableState
import snr.keikopos.db.dao.UangMukaSupplierDao
import snr.keikopos.db.entities.UangMukaSupplierEntity

internal suspend fun restoreCardAndReload(
    dao: UangMukaSupplierDao,
    item: UangMukaSupplierEntity,
    list: MutableState<List<UangMukaSupplierEntity>>
) {
    dao.restore(item.id, System.currentTimeMillis())
    list.value = dao.selectRiwayat()
}
