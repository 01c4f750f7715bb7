package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.RoomDatabase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import snr.keikopos.db.maintenance.TABEL_SINKRON
import snr.keikopos.db.maintenance.hitungMenunggu

@Dao
abstract class SyncDao(private val db: RoomDatabase) {

    /**
     * Rows not yet sent to the server: customers, suppliers and every table of [TABEL_SINKRON]; it follows each write.
     */
    fun countUnsynced(): Flow<Int> {
        val tabel = listOf("Customer", "Supplier") + TABEL_SINKRON
        return db.invalidationTracker.createFlow(*tabel.toTypedArray()).map { tabel.sumOf { hitungMenunggu(db, it) } }
    }
}
