/*
 * Room access to the Users table: upsert a list of users, list them all, find one live user by
 * name, and soft-delete a user by flagging the row deleted and unsynced with a new rowVersion.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.UserEntity

@Dao
interface UserDao {

    @Upsert
    suspend fun upsert(list: List<UserEntity>)

    /**
     * Includes rows flagged isDeleted.
     */
    @Query("SELECT * FROM Users ORDER BY userName ASC")
    suspend fun selectAllList(): List<UserEntity>

    /**
     * Rows flagged isDeleted never match, so a deleted user's name gives null.
     */
    @Query("SELECT * FROM Users WHERE isDeleted = 0 AND userName = :userName")
    suspend fun selectByUserName(userName: String): UserEntity?

    @Query("UPDATE Users SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun softDelete(id: String, rowVersion: Long)
}
