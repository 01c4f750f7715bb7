/*
 * Reads and writes users through the user DAO, mapping each stored entity to the model the screens
 * use. Saves and deletes stamp the row version through versiSimpanOperator: an edited row goes one
 * past the version it was loaded with, and a new row gets the current time.
 */
package snr.keikopos.shared.repository

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.models.UsersModel

class UserRepository {
    /**
     * A getter, so each call asks DatabaseHelper for the database again rather than holding on to
     * one.
     */
    private val dao get() = DatabaseHelper.getDatabase().userDao()

    suspend fun getAllUsers(): List<UsersModel> = dao.selectAllList().map { it.toModel() }

    /**
     * Loads every user, then filters in memory; isDeleted 0 marks a live row.
     */
    suspend fun getActiveUsers(): List<UsersModel> = getAllUsers().filter { it.isDeleted == 0 }

    /**
     * The active user with this name, when the password matches; null otherwise.
     */
    suspend fun validateUser(userName: String, password: String): UsersModel? =
        dao.selectByUserName(userName)?.takeIf { it.password == password }?.toModel()

    /**
     * A null level is stored as an empty string. A user loaded at rowVersion 7 is saved as 8.
     */
    suspend fun saveUser(u: UsersModel) =
        dao.upsert(listOf(UserEntity(u.id, u.userId, u.userName, u.password, u.level.orEmpty(), versiSimpanOperator(u.rowVersion), u.isDeleted)))

    suspend fun deleteUser(id: String) = dao.softDelete(id, versiSimpanOperator(null))

    private fun UserEntity.toModel() = UsersModel(id, userId, userName, password, level, rowVersion, isDeleted)
}
