/*
 * A no-argument callback that, when invoked, launches the restore-and-reload job for one BG/Cek
 * entry in the supplied coroutine scope.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.dao.BilyetGiroDao
import snr.keikopos.db.entities.BilyetGiroEntity

internal class LaunchRestoreBilyetGiroAction(
    private val scope: CoroutineScope,
    private val dao: BilyetGiroDao,
    private val item: BilyetGiroEntity,
    private val listState: MutableState<List<BilyetGiroEntity>>
) : () -> Unit {
    override fun invoke() {
        // Restore BG/Cek lalu muat ulang riwayat.
        scope.launch {
            // invoke returns at once; listState changes only after this job's suspend calls have
            // finished.
            restoreBilyetGiroLaunchJob(dao, item, listState)
        }
    }
}
