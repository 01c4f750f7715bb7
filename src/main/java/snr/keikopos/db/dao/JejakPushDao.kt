/*
 * Logs each push as a row (time, device, table, row count) and reads back the most recent ones in
 * descending id order.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import snr.keikopos.db.entities.JejakPushEntity
import snr.keikopos.models.JejakPushModel

@Dao
interface JejakPushDao {

    /**
     * Only inserts; rows are never updated.
     */
    @Insert
    suspend fun insert(entity: JejakPushEntity)

    /** The last [batas] pushes, newest first. */
    @Query("SELECT waktu, perangkat, tabel, jumlah FROM JejakPush ORDER BY id DESC LIMIT :batas")
    suspend fun terakhir(batas: Int): List<JejakPushModel>
}
