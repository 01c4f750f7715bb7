/*
 * The chart of accounts: categories, groups, headers and accounts read as Flows, and account saves
 * stamped with a new rowVersion.
 */
package snr.keikopos.shared.repository

import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.AkunCategoryEntity
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunGroupEntity
import snr.keikopos.db.entities.AkunHeaderEntity

/** The chart of accounts: groups, headers and accounts. */
class CoARepository {
    private val dao get() = DatabaseHelper.getDatabase().coADao()

    /**
     * Each Flow comes straight from the DAO, so a collector receives a new list whenever the DAO's
     * Flow emits one.
     */
    fun getAllCategories(): Flow<List<AkunCategoryEntity>> = dao.selectCategories()
    fun getAllGroups(): Flow<List<AkunGroupEntity>> = dao.selectGroups()
    fun getAllHeaders(): Flow<List<AkunHeaderEntity>> = dao.selectHeaders()
    fun getAllAkun(): Flow<List<AkunEntity>> = dao.selectAkun()

    /**
     * The account's stored row, found by kodeAkun, supplies the version; a new account passes
     * null.
     */
    suspend fun saveAkun(akun: AkunEntity) = dao.upsertAkun(akun.copy(rowVersion = versiSimpanOperator(dao.selectAkunById(akun.kodeAkun)?.rowVersion)))
    suspend fun deleteAkun(kodeAkun: String) = dao.softDeleteAkun(kodeAkun, versiSimpanOperator(null))
    suspend fun getAkunById(kodeAkun: String): AkunEntity? = dao.selectAkunById(kodeAkun)
    /**
     * Headers are saved as given, without a new rowVersion.
     */
    suspend fun saveHeader(header: AkunHeaderEntity) = dao.upsertHeader(header)
    suspend fun deleteHeader(id: Int) = dao.deleteHeader(id)
}
