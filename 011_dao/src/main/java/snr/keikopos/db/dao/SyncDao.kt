package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SyncDao {

    /**
     * Rows not yet sent to the server, over every synced table; it follows each write.
     */
    @Query(
        "SELECT (SELECT COUNT(*) FROM Users WHERE isSynced = 0)" +
            " + (SELECT COUNT(*) FROM BoundedDevice WHERE pendingSync = 1)"
    )
    fun countUnsynced(): Flow<Int>
}
