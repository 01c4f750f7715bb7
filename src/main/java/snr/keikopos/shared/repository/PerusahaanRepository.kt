/*
 * Reads and upserts company rows by id.
 */
package snr.keikopos.shared.repository

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.PerusahaanEntity

class PerusahaanRepository {
    private val dao get() = DatabaseHelper.getDatabase().perusahaanDao()

    /**
     * runCatching returns any failure of the read as a failed Result.
     */
    suspend fun getPerusahaanById(id: String): Result<PerusahaanEntity?> = runCatching { dao.selectById(id) }
    suspend fun savePerusahaan(perusahaan: PerusahaanEntity) = dao.upsert(perusahaan)
}
