/*
 * The supplier picker screen reads the controller's current page of suppliers, selected index,
 * search text, refresh flag and page counters, and writes back selection, search and page changes.
 * Arrow keys in the search field move controller.selectedIndex. An effect scrolls the list to
 * follow that index, and each row compares its own index with it to decide the highlight. The list
 * draws rows through small function classes: a key class turns an index into a key through a
 * caller lambda, and a content class draws one row and passes its supplier to the pick callback.
 * The plain and ERP classes behave the same, because BarisSupplierErp only forwards to
 * BarisSupplier.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.shared.controller.CariSupplierController
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.isEnterFisik
import snr.keikopos.models.SupplierModel
import snr.keikopos.ui2.components.ErpSearchField
import snr.sollero.feature.shared.ComposableSingletonsCariSupplierViewKt
import androidx.compose.foundation.lazy.LazyItemScope

/**
 * The supplier picker: a search box (Up/Down move the selection, Enter picks it or searches,
 * Esc closes), the page of suppliers and the pager.
 */
@Composable
fun CariSupplierView(
    controller: CariSupplierController,
    focusRequester: FocusRequester,
    lazyListState: LazyListState,
    onClose: () -> Unit,
    onItemClick: (SupplierModel) -> Unit,
    onAddSupplierClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The key handler and the rows both read this one list, so within one composition an index
    // check and the row lookup refer to the same page.
    val list = controller.supplierList
    // Keyed on selectedIndex, so each move restarts the effect and cancels a scroll still running.
    // The range check skips scrolling when the list is empty or the index falls outside a newly
    // loaded, shorter page.
    LaunchedEffect(controller.selectedIndex) {
        if (controller.selectedIndex in list.indices) lazyListState.animateScrollToItem(controller.selectedIndex)
    }
    Column(modifier.fillMaxSize().padding(12.dp)) {
        LocalHeaderSection("Cari Supplier", "Pilih Supplier untuk transaksi", onClose)
        Row(verticalAlignment = Alignment.CenterVertically) {
            ErpSearchField(
                value = controller.searchInput.text,
                onValueChange = { controller.ubahPencarian(it) },
                placeholder = "Cari nama atau kode supplier...",
                modifier = Modifier.weight(1f).onPreviewKeyEvent { e ->
                    if (e.type != KeyEventType.KeyDown) false else when {
                        // Down moves one row and stops at the last one. With 5 suppliers and index
                        // 4, the index stays 4. Returning true consumes the key, so the text field
                        // never receives it.
                        e.key == Key.DirectionDown && list.isNotEmpty() -> { controller.selectedIndex = (controller.selectedIndex + 1).coerceAtMost(list.lastIndex); true }
                        // Up stops at 0. On an empty list both arrows fall through to false and
                        // reach the field.
                        e.key == Key.DirectionUp && list.isNotEmpty() -> { controller.selectedIndex = (controller.selectedIndex - 1).coerceAtLeast(0); true }
                        // Enter picks the highlighted supplier only when the index is inside the
                        // list. Otherwise it runs the search at once, and the key is consumed in
                        // both cases.
                        isEnterFisik(e) -> { if (controller.selectedIndex in list.indices) onItemClick(list[controller.selectedIndex]) else controller.pakaiPencarianSekarang(); true }
                        // Esc closes the picker. Key-up events and all other keys return false, so
                        // typing still reaches the field.
                        e.key == Key.Escape -> { onClose(); true }
                        else -> false
                    }
                },
                onClear = { controller.kosongkanPencarian() },
                focusRequester = focusRequester,
            )
            IconButton(onAddSupplierClick) { ComposableSingletonsCariSupplierViewKt.addIcon() }
        }
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // The spinner is checked first, so an empty list shows the spinner during a refresh
            // instead of the empty message.
            if (controller.isRefreshing) CircularProgressIndicator(Modifier.align(Alignment.Center))
            else if (list.isEmpty()) Text("Tidak ada supplier.", Modifier.align(Alignment.Center), color = MaterialTheme.colorScheme.onSurfaceVariant)
            else LazyColumn(Modifier.fillMaxSize(), state = lazyListState) {
                // Rows are keyed by supplier id, which keeps scroll position and row state across
                // reloads. LazyColumn requires these ids to be unique within a page.
                items(list.size, key = CariSupplierErpItemKey({ _, s -> s.id }, list)) { index ->
                    CariSupplierErpItemContent(list, controller, onItemClick)(this, index)
                }
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // Prev is enabled only above page 1 and Next only below totalPages. If totalPages is
            // 0, page 1 has both buttons disabled.
            CustomOutlinedButton("Prev", { controller.halamanSebelumnya() }, enabled = controller.currentPage > 1)
            Text("Halaman ${controller.currentPage} / ${controller.totalPages}", style = MaterialTheme.typography.labelMedium)
            CustomOutlinedButton("Next", { controller.halamanBerikutnya() }, enabled = controller.currentPage < controller.totalPages)
        }
    }
}

/** One supplier of the picker: name and balance, with its code and phone. */
@Composable
internal fun BarisSupplier(supplier: SupplierModel, selected: Boolean, onClick: () -> Unit) {
    // The background is applied before clickable and padding, so the highlight and the click area
    // cover the full padded row.
    Column(
        Modifier.fillMaxWidth().background(if (selected) MaterialTheme.colorScheme.primaryContainer else Color.Transparent)
            .clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 8.dp)
    ) {
        Row {
            Text(supplier.nama.orEmpty(), Modifier.weight(1f), fontWeight = FontWeight.Bold, maxLines = 1)
            // A null balance shows as 0. A positive balance such as 250000.0 uses the error
            // colour, and zero or negative uses primary.
            Text(formatCurrency(supplier.saldo ?: 0.0), color = if ((supplier.saldo ?: 0.0) > 0.0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            BadgeBox(supplier.kode, MaterialTheme.colorScheme.outline)
            // The code badge always shows, while the phone badge shows only for a non-null,
            // non-blank number.
            supplier.telepon?.takeIf { it.isNotBlank() }?.let { BadgeBox(it, MaterialTheme.colorScheme.secondary) }
        }
    }
    // A divider follows every row, including the last one.
    HorizontalDivider()
}

/** One supplier of the picker in the ERP style. */
@Composable
internal fun BarisSupplierErp(supplier: SupplierModel, selected: Boolean, onClick: () -> Unit) = BarisSupplier(supplier, selected, onClick)

/**
 * Draws the row at an index from the list it holds. It reads controller.selectedIndex at draw
 * time, so the highlight follows keyboard moves.
 */
class CariSupplierItemContent(
    private val items: List<SupplierModel>,
    private val controller: CariSupplierController,
    private val onPilihItem: (SupplierModel) -> Unit
) {

    @Composable
    operator fun invoke(p1: LazyItemScope, index: Int) {
        // LazyColumn passes indices from 0 until the item count, and an index outside items throws
        // here.
        val item = items[index]
        // Selection matches by position, not by supplier, so it stays on the index if items
        // reorder. A click passes this row's supplier.
        BarisSupplier(
            supplier = item,
            selected = index == controller.selectedIndex,
            onClick = { onPilihItem(item) }
        )
    }
}

/**
 * Adapts a (index, supplier) key lambda to the (Int) -> Any shape that the LazyColumn key
 * parameter takes.
 */
class CariSupplierItemKey(
    private val key: (Int, SupplierModel) -> Any,
    private val items: List<SupplierModel>
) : (Int) -> Any {

    /**
     * An index outside items throws IndexOutOfBoundsException before key is called.
     */
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}

/**
 * Gives the content type for each index.
 */
class CariSupplierItemContentType(
    private val items: List<SupplierModel>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // The element is read and dropped, so an index outside items still throws here.
        items[index]

        // Every row returns null, so all rows share one content type.
        return null
    }
}

/**
 * The ERP version of the row content, drawing BarisSupplierErp with the same selection rule.
 */
class CariSupplierErpItemContent(
    private val items: List<SupplierModel>,
    private val controller: CariSupplierController,
    private val onPilihItem: (SupplierModel) -> Unit
) {

    @Composable
    operator fun invoke(p1: LazyItemScope, index: Int) {
        val item = items[index]
        // Selection matches by position, not by supplier, so it stays on the index if items
        // reorder. A click passes this row's supplier.
        BarisSupplierErp(
            supplier = item,
            selected = index == controller.selectedIndex,
            onClick = { onPilihItem(item) }
        )
    }
}

/**
 * The ERP version of the key adapter. The view passes a lambda that ignores the index and returns
 * the supplier id.
 */
class CariSupplierErpItemKey(
    private val key: (Int, SupplierModel) -> Any,
    private val items: List<SupplierModel>
) : (Int) -> Any {

    /**
     * An index outside items throws IndexOutOfBoundsException before key is called.
     */
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}

/**
 * The ERP version of the content type, with the same behaviour.
 */
class CariSupplierErpItemContentType(
    private val items: List<SupplierModel>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        items[index]

        // Every row returns null, so all rows share one content type.
        return null
    }
}
