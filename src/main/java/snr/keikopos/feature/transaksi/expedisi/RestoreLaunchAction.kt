/*
 * Callback that launches a coroutine in the given scope, restores the captured row by id with the
 * current time, and only after that finishes reloads the data.
 */
package snr.keikopos.feature.transaksi.expedisi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.dao.ExpedisiDao
import snr.keikopos.db.entities.ExpedisiEntity

internal class RestoreLaunchAction(
    private val scope: CoroutineScope,
    private val dao: ExpedisiDao,
    private val item: ExpedisiEntity,
    private val loadData: suspend () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        scope.launch {
            dao.restore(item.id, System.currentTimeMillis())
            loadData()
        }
    }
}
