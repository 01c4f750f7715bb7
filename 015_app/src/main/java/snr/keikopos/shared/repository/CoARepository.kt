package snr.keikopos.shared.repository

import snr.keikopos.db.DatabaseHelper

/** The chart of accounts; each list follows the table as it changes. */
class CoARepository {
    private val dao get() = DatabaseHelper.getDatabase().coADao()

    fun getAllGroups() = dao.selectAllGroups()
    fun getAllHeaders() = dao.selectAllHeaders()
    fun getAllAkun() = dao.selectAllAkun()
}
