/*
 * Room access to SipnapRecord rows, written by upsert and read back by the sale number stored in
 * jualNoTrx, so one sale can have several records.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.SipnapRecordEntity

@Dao
interface SipnapDao {

    @Upsert
    suspend fun upsert(entity: SipnapRecordEntity)

    @Query("SELECT * FROM SipnapRecord WHERE jualNoTrx = :noTrx")
    suspend fun selectByNoTrx(noTrx: String): List<SipnapRecordEntity>
}
