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
    private val showCairkanConfirmId: MutableState<BilyetGiroEntity?>,
    private val showDeleteConfirmId: MutableState<BilyetGiroEntity?>,
    private val list: MutableState<List<BilyetGiroEntity>>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items; an out-of-range index throws.
        val item = items[index]
        // Callback di-remember per item agar tidak dibuat ulang tiap recomposition
        val onEditClick: () -> Unit = remember(item) {
            {
                // All three are set in one click so the form opens in edit mode already holding
                // this item.
                isEdit.value = true
                editItem.value = item
                showFormDialog.value = true
            }
        }
        // Holds the entity itself, as the delete state does.
        val onCairkanClick: () -> Unit = remember(item) {
            { showCairkanConfirmId.value = item }
        }
        val onDeleteClick: () -> Unit = remember(item) {
            { showDeleteConfirmId.value = item }
        }
        // Keyed on scope and dao too, so replacing either yields a fresh callback. The list is
        // reloaded only after update returns, so it includes the saved row.
        val onSaveClick: () -> Unit = remember(this.scope, dao, item) {
            {
                this.scope.launch {
                    dao.update(item)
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
