/*
 * Click handler that launches a coroutine which restores a giro entity by id with the current
 * time, then reloads the riwayat list into shared state.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.dao.BilyetGiroDao
import snr.keikopos.db.entities.BilyetGiroEntity

internal class RestoreRiwayatClick(
    private val scope: CoroutineScope,
    private val dao: BilyetGiroDao,
    private val item: BilyetGiroEntity,
    private val listState: MutableState<List<BilyetGiroEntity>>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            dao.restore(item.id, System.currentTimeMillis())
            // This runs after restore in the same coroutine, so the reloaded list reflects the
            // restore.
            listState.value = dao.selectRiwayat()
        }
    }
}
