/*
 * Supplier down payments in UangMukaSupplier: upsert writes one, selectRiwayat lists them all, and
 * hapus and restore flip the deleted flag.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.UangMukaSupplierEntity

@Dao
interface UangMukaSupplierDao {

    @Upsert
    suspend fun upsert(entity: UangMukaSupplierEntity)

    /** Every down payment, deleted ones too, newest first. */
    @Query("SELECT * FROM UangMukaSupplier ORDER BY tanggal DESC, noTrx DESC")
    suspend fun selectRiwayat(): List<UangMukaSupplierEntity>

    /**
     * Sets isDeleted to 1 and clears isSynced so the row is sent again, stamping rowVersion with
     * the caller's value.
     */
    @Query("UPDATE UangMukaSupplier SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun hapus(id: String, rowVersion: Long)

    /**
     * Undoes hapus the same way, setting isDeleted back to 0.
     */
    @Query("UPDATE UangMukaSupplier SET isDeleted = 0, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun restore(id: String, rowVersion: Long)
}
