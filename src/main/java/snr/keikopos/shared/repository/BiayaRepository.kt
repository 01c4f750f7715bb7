/*
 * Saves and deletes costs (biaya), stamping a new rowVersion and marking rows unsynced.
 */
package snr.keikopos.shared.repository

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.maintenance.tandaiBarisMenunggu
import snr.keikopos.models.BiayaModel

class BiayaRepository {
    private val dao get() = DatabaseHelper.getDatabase().biayaDao()

    suspend fun saveBiaya(biaya: BiayaModel) = dao.upsert(biaya.copy(isSynced = 0, rowVersion = versiSimpanOperator(versiTersimpan("Biaya", biaya.id))))
    suspend fun deleteBiaya(id: String) {
        // After the soft delete, tandaiBarisMenunggu is called for the same "Biaya" row with a
        // version built from null.
        dao.softDelete(id)
        tandaiBarisMenunggu(DatabaseHelper.getDatabase(), "Biaya", id, versiSimpanOperator(null))
    }
}
