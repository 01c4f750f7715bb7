package snr.keikopos.shared.repository

import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.DatabaseHelper

/** The rows of this database that still wait to be sent to the server. */
class SyncRepository {
    val unsyncedCountFlow: Flow<Int> get() = DatabaseHelper.getDatabase().syncDao().countUnsynced()
}
