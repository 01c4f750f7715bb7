/*
 * Restores one BG/Cek entry by id, then reloads the history list into the shared state so the
 * screen reflects the restore.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.runtime.MutableState
import snr.keikopos.db.dao.BilyetGiroDao
import snr.keikopos.db.entities.BilyetGiroEntity

internal suspend fun restoreBilyetGiroFromMenuJob(
    dao: BilyetGiroDao,
    item: BilyetGiroEntity,
    listState: MutableState<List<BilyetGiroEntity>>
) {
    dao.restore(item.id, System.currentTimeMillis())
    listState.value = dao.selectRiwayat()
}
