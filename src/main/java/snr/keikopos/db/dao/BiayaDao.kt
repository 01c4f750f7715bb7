/*
 * Writes costs and EDC terminals, which live in two tables. Both delete by setting isDeleted, and
 * only the EDC table has a read.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.models.BiayaModel
import snr.keikopos.models.EDCModel

@Dao
interface BiayaDao {

    @Upsert
    suspend fun upsert(entity: BiayaModel)

    @Query("UPDATE Biaya SET isDeleted = 1 WHERE id = :id")
    suspend fun softDelete(id: String)

    @Upsert
    suspend fun upsertEdc(entity: EDCModel)

    /**
     * Lists live terminals sorted by bank.
     */
    @Query("SELECT * FROM EDC WHERE isDeleted = 0 ORDER BY bank")
    suspend fun selectAllEdc(): List<EDCModel>

    @Query("UPDATE EDC SET isDeleted = 1 WHERE id = :id")
    suspend fun softDeleteEdc(id: String)
}
