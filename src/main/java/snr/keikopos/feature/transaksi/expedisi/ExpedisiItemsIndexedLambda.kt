/*
 * Renders one row of a lazy expedisi list from its index: it looks up the entity, draws a divider
 * above every row except the first, and gives ExpedisiItemCard the entity's saldo plus its
 * callbacks. The edit, pay, history and delete callbacks are action objects that write into the
 * shared MutableState values the screen observes to open its dialogs. The load callback launches a
 * coroutine on the given scope that writes the entity through the DAO and then reruns loadData.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.dao.ExpedisiDao
import snr.keikopos.db.entities.ExpedisiEntity

class ExpedisiItemsIndexedLambda(
    private val items: List<ExpedisiEntity>,
    private val scope: CoroutineScope,
    private val dao: ExpedisiDao,
    private val loadData: suspend () -> Unit,
    private val saldoPerExpedisi: MutableState<Map<String, Double>>,
    private val isEdit: MutableState<Boolean>,
    private val editItem: MutableState<ExpedisiEntity?>,
    private val showFormDialog: MutableState<Boolean>,
    private val showBayarDialog: MutableState<ExpedisiEntity?>,
    private val showHistoryItem: MutableState<ExpedisiEntity?>,
    private val showDeleteConfirmId: MutableState<String?>
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        idx: Int
    ) {
        // idx must be a valid index into items, or this throws.
        val exp = items[idx]
        if (idx > 0) HorizontalDivider()

        ExpedisiItemCard(
            expedisi = exp,
            saldo = saldoPerExpedisi.value[exp.id] ?: 0.0,
            modifier = Modifier,
            onEdit = remember(exp) { BukaFormEdit(exp, isEdit, editItem, showFormDialog) },
            onBayar = remember(exp) { BayarAction(exp, showBayarDialog) },
            onHistory = remember(exp) { HistoryAction(exp, showHistoryItem) },
            onDelete = remember(exp) { DeleteAction(exp, showDeleteConfirmId) },
            onLoad = remember(scope, dao, exp, loadData) {
                {
                    scope.launch {
                        // The update runs before loadData so the reload reads the row that was
                        // just stored.
                        dao.update(exp)
                        loadData()
                    }
                }
            }
        )
    }
}
