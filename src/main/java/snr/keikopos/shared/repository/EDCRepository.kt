/*
 * Saves and deletes EDC rows through the biaya DAO, stamping versions and marking rows unsynced.
 */
package snr.keikopos.shared.repository

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.maintenance.tandaiBarisMenunggu
import snr.keikopos.models.EDCModel

class EDCRepository {
    private val dao get() = DatabaseHelper.getDatabase().biayaDao()

    /**
     * The version is the one stored under "EDC" for this id.
     */
    suspend fun saveEDC(edc: EDCModel) = dao.upsertEdc(edc.copy(isSynced = 0, rowVersion = versiSimpanOperator(versiTersimpan("EDC", edc.id))))
    suspend fun deleteEDC(id: String) {
        dao.softDeleteEdc(id)
        tandaiBarisMenunggu(DatabaseHelper.getDatabase(), "EDC", id, versiSimpanOperator(null))
    }
}
