/*
 * Renders one Bilyet Giro row of a lazy list: it takes the entity at the given index and builds
 * the card's four callbacks. Edit, cash-out and delete clicks are built from action objects that
 * hold the caller's shared MutableState holders. Save runs in a coroutine that writes the item and
 * then reloads the whole list into shared state.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.dao.BilyetGiroDao
import snr.keikopos.db.entities.BilyetGiroEntity

/**
 * Isi item list Bilyet Giro di dalam LazyColumn items { }.
 */
class BilyetGiroItemContent(
    private val items: List<BilyetGiroEntity>,
    private val scope: CoroutineScope,
    private val dao: BilyetGiroDao,
    private val isEdit: MutableState<Boolean>,
    private val editItem: MutableState<BilyetGiroEntity?>,
    private val showFormDialog: MutableState<Boolean>,
    private val showCairkanConfirmId: MutableState<String?>,
    private val showDeleteConfirmId: MutableState<String?>,
    private val list: MutableState<List<BilyetGiroEntity>>,
) {

    /**
     * The parameter named scope is a LazyItemScope and hides the constructor's CoroutineScope, so
     * the coroutine scope is read as this.scope below.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Indexes the constructor's items snapshot, not list.value, so index must fall within its
        // bounds.
        val item = items[index]
        // Callback di-remember per item agar tidak dibuat ulang tiap recomposition
        val onEditClick: () -> Unit = remember(item) { OpenEditFormAction(item, isEdit, editItem, showFormDialog) }
        // Keyed on item, so a different entity at this index gets a fresh callback.
        val onCairkanClick: () -> Unit = remember(item) { ShowCairkanConfirmAction(item, showCairkanConfirmId) }
        val onDeleteClick: () -> Unit = remember(item) { ShowDeleteConfirmAction(item, showDeleteConfirmId) }
        // Keys include this.scope and dao, so the lambda is rebuilt if either is replaced.
        val onSaveClick: () -> Unit = remember(this.scope, dao, item) {
            {
                this.scope.launch {
                    // Runs before getAll in the same coroutine, so the reload reflects this
                    // update.
                    dao.update(item)
                    // Replaces the whole list value, which recomposes whatever reads list.
                    list.value = dao.getAll()
                }
            }
        }
        BilyetGiroItemCard(
            item = item,
            modifier = Modifier,
            onEditClick = onEditClick,
            onCairkanClick = onCairkanClick,
            onDeleteClick = onDeleteClick,
            onSaveClick = onSaveClick,
        )
    }
}
