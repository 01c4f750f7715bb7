package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunGroupEntity
import snr.keikopos.db.entities.AkunHeaderEntity

/** The chart of accounts: groups, headers and accounts. */
@Dao
interface CoADao {

    @Upsert
    suspend fun upsertGroups(list: List<AkunGroupEntity>)

    @Upsert
    suspend fun upsertHeaders(list: List<AkunHeaderEntity>)

    @Upsert
    suspend fun upsertAkun(list: List<AkunEntity>)

    @Query("SELECT * FROM AkunGroup ORDER BY id")
    fun selectAllGroups(): Flow<List<AkunGroupEntity>>

    @Query("SELECT * FROM AkunHeader ORDER BY id")
    fun selectAllHeaders(): Flow<List<AkunHeaderEntity>>

    /** The accounts not deleted, by code. */
    @Query("SELECT * FROM Akun WHERE isDeleted = 0 ORDER BY kodeAkun")
    fun selectAllAkun(): Flow<List<AkunEntity>>
}
