package snr.keikopos.shared.repository

import snr.keikopos.db.DatabaseHelper

/** The PPOB pricelist stored on this machine. */
class MopulPrepaidRepository {
    private val dao get() = DatabaseHelper.getDatabase().moPulPricelistDao()

    suspend fun getPricelist() = dao.selectAll()
}
