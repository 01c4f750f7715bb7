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
            " + (SELECT COUNT(*) FROM BoundedDevice WHERE pendingSync = 1)" +
            " + (SELECT COUNT(*) FROM Customer WHERE isSynced = 0) + (SELECT COUNT(*) FROM Supplier WHERE isSynced = 0)" +
            " + (SELECT COUNT(*) FROM Jenis WHERE isSynced = 0) + (SELECT COUNT(*) FROM Barang WHERE isSynced = 0)" +
            " + (SELECT COUNT(*) FROM BarangVarian WHERE isSynced = 0) + (SELECT COUNT(*) FROM Stock WHERE isSynced = 0)" +
            " + (SELECT COUNT(*) FROM BatchStock WHERE isSynced = 0) + (SELECT COUNT(*) FROM BarangFarmasi WHERE isSynced = 0)" +
            " + (SELECT COUNT(*) FROM BarangHargaCustomer WHERE isSynced = 0) + (SELECT COUNT(*) FROM CustomerType WHERE dirty = 1)" +
            " + (SELECT COUNT(*) FROM JualHead WHERE isSynced = 0) + (SELECT COUNT(*) FROM JualDetail WHERE isSynced = 0)" +
            " + (SELECT COUNT(*) FROM BeliHead WHERE isSynced = 0) + (SELECT COUNT(*) FROM BeliDetail WHERE isSynced = 0)"
    )
    fun countUnsynced(): Flow<Int>
}
