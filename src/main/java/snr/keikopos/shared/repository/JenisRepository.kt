/*
 * Lists, saves and deletes item kinds; a save refuses a code another row already holds.
 */
package snr.keikopos.shared.repository

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.models.JenisModel

class JenisRepository {
    private val dao get() = DatabaseHelper.getDatabase().jenisDao()

    suspend fun getJenisList(): List<JenisModel> = dao.selectAllList()
    suspend fun getJenisListTermasukTerhapus(): List<JenisModel> = dao.selectSemuaTermasukTerhapus()

    /** Throws [KodeSudahDipakaiException] when another live kind holds the code. */
    suspend fun saveJenis(jenis: JenisModel) {
        dao.selectByKode(jenis.kode)?.takeIf { it.id != jenis.id }?.let { throw kodeSudahDipakai(jenis.kode, it.id, it.nama) }
        // The version comes from the rowVersion the caller passed in, not from the stored row.
        dao.upsert(jenis.copy(isSynced = 0, rowVersion = versiSimpanOperator(jenis.rowVersion)))
    }

    /**
     * The soft delete gets no new version.
     */
    suspend fun deleteJenis(id: String) = dao.softDelete(id)
}
