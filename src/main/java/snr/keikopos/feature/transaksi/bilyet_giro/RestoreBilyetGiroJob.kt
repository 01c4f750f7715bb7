/*
 * Restores one BG/Cek entry, passing its id and System.currentTimeMillis() to the DAO, then
 * refreshes the shared history list from selectRiwayat.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.runtime.MutableState
import snr.keikopos.db.dao.BilyetGiroDao
import snr.keikopos.db.entities.BilyetGiroEntity

internal suspend fun restoreBilyetGiroJob(
    dao: BilyetGiroDao,
    item: BilyetGiroEntity,
    listState: MutableState<List<BilyetGiroEntity>>
) {
    dao.restore(item.id, System.currentTimeMillis())
    listState.value = dao.selectRiwayat()
}
