package snr.keikopos.shared.repository

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.models.EDCModel

class EDCRepository {
    private val dao get() = DatabaseHelper.getDatabase().biayaDao()

    suspend fun saveEDC(edc: EDCModel) = dao.upsertEdc(edc.copy(rowVersion = versiSimpanOperator(edc.rowVersion)))
    suspend fun deleteEDC(id: String) = dao.softDeleteEdc(id)
}
