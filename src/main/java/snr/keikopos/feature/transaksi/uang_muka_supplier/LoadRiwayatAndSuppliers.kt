/*
 * Refreshes two Compose states from the database, filling list from the riwayat query and
 * suppliers from the full supplier list.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

import androidx.compose.runtime.MutableState
import snr.keikopos.db.dao.SupplierDao
import snr.keikopos.db.dao.UangMukaSupplierDao
import snr.keikopos.models.SupplierModel
import snr.keikopos.db.entities.UangMukaSupplierEntity

internal suspend fun loadRiwayatAndSuppliers(
    dao: UangMukaSupplierDao,
    supplierDao: SupplierDao,
    list: MutableState<List<UangMukaSupplierEntity>>,
    suppliers: MutableState<List<SupplierModel>>
) {
    list.value = dao.selectRiwayat()
    // The two queries run one after the other, so if this one throws, list keeps its new value
    // while suppliers stays unchanged.
    suppliers.value = supplierDao.selectAllList()
}
