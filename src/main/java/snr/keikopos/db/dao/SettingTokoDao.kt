/*
 * Store settings in SettingToko addressed by kode: upsert a row, read a live one, read one even
 * when deleted, or change only its value, editor and version.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.SettingTokoEntity

@Dao
interface SettingTokoDao {

    @Upsert
    suspend fun upsert(entity: SettingTokoEntity)

    /**
     * Null both when no row has the kode and when its row is tombstoned;
     * selectByKodeIncludeDeleted tells the two apart.
     */
    @Query("SELECT * FROM SettingToko WHERE kode = :kode AND isDeleted = 0")
    suspend fun selectByKode(kode: String): SettingTokoEntity?

    /**
     * Returns the row even when isDeleted is set.
     */
    @Query("SELECT * FROM SettingToko WHERE kode = :kode")
    suspend fun selectByKodeIncludeDeleted(kode: String): SettingTokoEntity?

    @Query("UPDATE SettingToko SET nilai = :nilai, updatedBy = :updatedBy, rowVersion = :rowVersion WHERE kode = :kode")
    suspend fun updateNilai(kode: String, nilai: String, updatedBy: String, rowVersion: Long)
}
