package snr.keikopos.shared.repository

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.models.LokasiModel

class LokasiRepository {
    private val dao get() = DatabaseHelper.getDatabase().lokasiDao()

    suspend fun getLokasiList(): List<LokasiModel> = dao.selectAllList()
}
