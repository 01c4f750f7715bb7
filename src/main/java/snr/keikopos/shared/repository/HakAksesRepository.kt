/*
 * Lists, saves and deletes access rights, mapping between HakAksesEntity and HakAksesModel.
 */
package snr.keikopos.shared.repository

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.maintenance.tandaiBarisMenunggu
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.models.HakAksesModel

class HakAksesRepository {
    private val dao get() = DatabaseHelper.getDatabase().hakAksesDao()

    /**
     * Only id, level, izin and isDeleted carry over to the model.
     */
    suspend fun getAllHakAkses(): List<HakAksesModel> =
        dao.selectAllList().map { HakAksesModel(it.id, it.level, it.izin, it.isDeleted) }

    /**
     * A one-element list is upserted, with the version stored under "HakAkses" for this id.
     */
    suspend fun saveHakAkses(h: HakAksesModel) = dao.upsert(listOf(HakAksesEntity(h.id, h.level, h.izin, h.isDeleted, rowVersion = versiSimpanOperator(versiTersimpan("HakAkses", h.id)))))

    suspend fun deleteHakAkses(id: String) {
        // tandaiBarisMenunggu then runs for the same id with a version built from null.
        dao.softDelete(id)
        tandaiBarisMenunggu(DatabaseHelper.getDatabase(), "HakAkses", id, versiSimpanOperator(null))
    }
}
