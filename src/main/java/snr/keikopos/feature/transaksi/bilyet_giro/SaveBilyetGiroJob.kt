/*
 * Writes one BG/Cek entity with the DAO's upsert, then reloads the history list into the shared
 * state so it includes the write.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.runtime.MutableState
import snr.keikopos.db.dao.BilyetGiroDao
import snr.keikopos.db.entities.BilyetGiroEntity

internal suspend fun saveBilyetGiroJob(
    dao: BilyetGiroDao,
    entity: BilyetGiroEntity,
    listState: MutableState<List<BilyetGiroEntity>>
) {
    dao.upsert(entity)
    listState.value = dao.selectRiwayat()
}
