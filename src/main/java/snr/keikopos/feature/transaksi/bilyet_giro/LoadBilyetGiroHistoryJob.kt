/*
 * Replaces the shared history list state with a fresh result of the DAO's selectRiwayat query.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.runtime.MutableState
import snr.keikopos.db.dao.BilyetGiroDao
import snr.keikopos.db.entities.BilyetGiroEntity

internal suspend fun loadBilyetGiroHistoryJob(
    dao: BilyetGiroDao,
    listState: MutableState<List<BilyetGiroEntity>>
) {
    listState.value = dao.selectRiwayat()
}
