package snr.keikopos.feature.tools

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.maintenance.HasilNormalkanMetodeBayar
import snr.keikopos.db.maintenance.normalkanMetodeBayarNotaLama

/**
 * Normalkan metode bayar nota lama tanpa melupakan akun bank terkait. Dijalankan di
 * [Dispatchers.IO].
 */
suspend fun normalkanNotaLama(): HasilNormalkanMetodeBayar = withContext(Dispatchers.IO) {
    // Same call as perbaikiMetodeBayar, but with false instead of true; the result is returned
    // without touching any UI state.
    normalkanMetodeBayarNotaLama(DatabaseHelper.database, false, 25)
}
