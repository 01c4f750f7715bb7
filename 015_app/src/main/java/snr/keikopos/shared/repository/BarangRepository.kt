package snr.keikopos.shared.repository

import snr.keikopos.db.DatabaseHelper

class BarangRepository {
    private val dao get() = DatabaseHelper.getDatabase().barangDao()

    suspend fun getBarangCount(): Long = dao.countActive()
}
