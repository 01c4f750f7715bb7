package snr.keikopos.shared.repository

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.models.UsersModel

class UserRepository {
    private val dao get() = DatabaseHelper.getDatabase().userDao()

    suspend fun getAllUsers(): List<UsersModel> = dao.selectAllList().map { it.toModel() }

    /**
     * The active user with this name, when the password matches; null otherwise.
     */
    suspend fun validateUser(userName: String, password: String): UsersModel? =
        dao.selectByUserName(userName)?.takeIf { it.password == password }?.toModel()

    private fun UserEntity.toModel() = UsersModel(id, userId, userName, password, level, rowVersion, isDeleted)
}
