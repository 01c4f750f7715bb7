package snr.keikopos.shared.repository

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.models.BiayaModel

class BiayaRepository {
    private val dao get() = DatabaseHelper.getDatabase().biayaDao()

    suspend fun saveBiaya(biaya: BiayaModel) = dao.upsert(biaya.copy(rowVersion = versiSimpanOperator(biaya.rowVersion)))
    suspend fun deleteBiaya(id: String) = dao.softDelete(id)
}
