/*
 * Suspend body run by LaunchRestoreBilyetGiroAction: restores one entry, stamped with the current
 * epoch-millisecond time, then reloads the history list.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.runtime.MutableState
import snr.keikopos.db.dao.BilyetGiroDao
import snr.keikopos.db.entities.BilyetGiroEntity

internal suspend fun restoreBilyetGiroLaunchJob(
    dao: BilyetGiroDao,
    item: BilyetGiroEntity,
    listState: MutableState<List<BilyetGiroEntity>>
) {
    dao.restore(item.id, System.currentTimeMillis())
    listState.value = dao.selectRiwayat()
}
