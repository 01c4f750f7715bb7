/*
 * Draws one row of a lazy list, in which each entry of items is a list of giro entities laid out
 * side by side as cards. Edit, cairkan and delete clicks go to action objects that only set the
 * shared MutableState holders, so dialogs are driven from outside. The trailing card lambda marks
 * the giro cashed through the DAO inside scope, then replaces list with a fresh load.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import snr.keikopos.db.dao.BilyetGiroDao
import snr.keikopos.db.entities.BilyetGiroEntity

/**
 * The state holders are owned by the caller and only written here.
 */
class BilyetGiroRowContent(
    private val items: List<Any?>,
    private val scope: CoroutineScope,
    private val dao: BilyetGiroDao,
    private val isEdit: MutableState<Boolean>,
    private val editItem: MutableState<BilyetGiroEntity?>,
    private val showFormDialog: MutableState<Boolean>,
    private val showCairkanConfirmId: MutableState<String?>,
    private val showDeleteConfirmId: MutableState<String?>,
    private val list: MutableState<List<BilyetGiroEntity>>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Only the List type is checked at runtime, and an element of another type fails later,
        // inside forEach.
        @Suppress("UNCHECKED_CAST")
        val rowItems = items[index] as List<BilyetGiroEntity>
        // Cards of differing heights stay aligned at the top with 8dp between them.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each card has weight 1f, so two cards split the row width evenly.
            rowItems.forEach { bg ->
                BilyetGiroItemCard(
                    item = bg,
                    modifier = Modifier.weight(1f),
                    onEditClick = OpenEditFormAction(bg, isEdit, editItem, showFormDialog),
                    onCairkanClick = ShowCairkanConfirmAction(bg, showCairkanConfirmId),
                    onDeleteClick = ShowDeleteConfirmAction(bg, showDeleteConfirmId),
                ) {
                    // Marks the giro cashed now (epoch milliseconds, as restore stamps), then
                    // reloads the whole list so the row shows the new state.
                    scope.launch {
                        dao.markCair(bg.id, System.currentTimeMillis())
                        // Runs only after markCair returns, since both calls are in the same
                        // coroutine.
                        list.value = dao.getAll()
                    }
                }
            }
            // Keep a lone card at half width
            if (rowItems.size == 1) Spacer(Modifier.weight(1f))
        }
    }
}
