/*
 * Pages a caller-supplied list and shows the current page either as a column grid with sortable
 * headers, striped rows and arrow-key selection, or as a stack of cards, depending on the
 * available width. Page size and current page are held here as local state. Each recomposition
 * clamps the page to the list's current size and slices out that page, and both layouts render the
 * same slice. Sorting and selection belong to the caller: the component never reorders items, it
 * only reports header clicks through onSortChange and row or card clicks through onSelectItem,
 * then reflects selectedKey and sortKey back.
 */
package snr.keikopos.ui2.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.ui2.theme.rememberWinUiGlassPalette

/**
 * The caller must pass items already sorted, because sortKey and sortAscending only decide which
 * header shows an arrow. keySelector must return a key that is unique within a page, since it is
 * both the LazyColumn item key and the selection identity, and LazyColumn rejects duplicate keys.
 * columns and rowActions are used only by the grid, and the mobileCard lambdas only by the cards.
 * paksaDesktop forces the grid whatever the width.
 */
@Composable
fun <T> ErpAdaptiveDataCollection(
    items: List<T>,
    keySelector: (T) -> String,
    columns: List<ErpGridColumn<T>>,
    selectedKey: String?,
    onSelectItem: (T) -> Unit,
    modifier: Modifier = Modifier,
    sortKey: String? = null,
    sortAscending: Boolean = true,
    onSortChange: ((String) -> Unit)? = null,
    emptyMessage: String = "Tidak ada data",
    mobileCardTitle: (T) -> String,
    mobileCardSubtitle: (T) -> String,
    mobileCardRightPrimary: (T) -> String,
    mobileCardRightSecondary: ((T) -> String)? = null,
    pageSizeOptions: List<Int> = listOf(25, 50, 100),
    initialPageSize: Int = 50,
    rowActions: (@Composable (T) -> Unit)? = null,
    paksaDesktop: Boolean = false,
) {
    // The theme colours are read once here, above the layout split, so both branches use the same
    // set.
    val colors  = rememberErpColors()
    // Remembered without a key, so a later change to initialPageSize does not reset a size the
    // user already picked. A value that is not in pageSizeOptions works, but no option is
    // highlighted for it.
    var pageSize   by remember { mutableStateOf(initialPageSize) }
    // One-based page number. It is not reset when items change, so it can point past the last page
    // until the clamp below corrects the shown page.
    var currentPg  by remember { mutableStateOf(1) }

    val totalItems = items.size
    // For example, 120 items at 50 per page gives 2.4, which ceil rounds up to 3 pages. An empty
    // list gives 0, which max raises to 1, so "1/1" is shown rather than "1/0".
    val totalPages = max(1, ceil(totalItems.toDouble() / pageSize).toInt())
    // Clamps the stored page to the valid range without writing the result back. If the list
    // shrinks from 120 to 40 items while page 3 is showing, safePg becomes 1 and the first page is
    // displayed.
    val safePg     = currentPg.coerceIn(1, totalPages)
    // Zero-based index of the first item on the page. Page 3 at 50 per page starts at 100.
    val pageStart  = (safePg - 1) * pageSize
    // The keys cover every input of pageStart, so the slice is recomputed whenever the list, page
    // or size changes. drop and take tolerate a short last page: 120 items on page 3 yields the 20
    // items from index 100 to 119.
    val paged      = remember(items, safePg, pageSize) {
        items.drop(pageStart).take(pageSize)
    }
    // This is the one-based position shown in the footer. An empty list shows 0 so the label reads
    // "0–0" and not "1–0".
    val itemFrom   = if (totalItems == 0) 0 else pageStart + 1
    // min caps the upper bound on the last page, so page 3 of 120 items reads "101–120".
    val itemTo     = min(pageStart + pageSize, totalItems)

    // BoxWithConstraints exposes the incoming maxWidth, so the layout is chosen again whenever the
    // available width changes.
    BoxWithConstraints(modifier = modifier) {
        // At 840dp or wider the grid is used; narrower space gets cards unless paksaDesktop is
        // set.
        val isTabletDesktop = paksaDesktop || maxWidth >= 840.dp

        // Page state lives above this branch, so switching between grid and cards keeps the same
        // page and page size.
        if (isTabletDesktop) {
            // The glass style swaps the palette for every surface, border and row colour in the
            // grid.
            val isGlass      = isGlassStyle()
            val glassPalette = rememberWinUiGlassPalette()
            val containerBg  = if (isGlass) glassPalette.glassPanelBg else colors.bgSurface
            val containerBdr = if (isGlass) glassPalette.glassBorderSubtle else colors.borderSubtle
            val headerBg     = if (isGlass) glassPalette.glassCardBg else colors.bgElevated

            // focusable is required so this column can hold focus and receive the arrow keys.
            // onPreviewKeyEvent runs before any child handler sees the event.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(containerBg)
                    .border(width = 1.dp, color = containerBdr)
                    .focusable()
                    .onPreviewKeyEvent { event ->
                        if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                        // Only the up and down arrows are handled. Every other key returns false,
                        // so it passes on to other handlers.
                        when (event.key) {
                            Key.DirectionDown -> {
                                // The search is limited to the current page. A selection on
                                // another page, or no selection, gives -1.
                                val idx = paged.indexOfFirst { keySelector(it) == selectedKey }
                                // With no selected row on this page, Down selects the first row.
                                // Otherwise it moves one row down, held at the last row, so on row
                                // 49 of a 50-row page it reselects row 49. An empty page gives
                                // null, and the key is left unconsumed.
                                val next = paged.getOrNull(if (idx < 0) 0 else (idx + 1).coerceAtMost(paged.size - 1))
                                // Returning true consumes the key so nothing else reacts to the
                                // same press.
                                if (next != null) { onSelectItem(next); true } else false
                            }
                            Key.DirectionUp -> {
                                val idx = paged.indexOfFirst { keySelector(it) == selectedKey }
                                // Up with nothing selected on the page also starts at the first
                                // row, not the last. From row 0 it stays on row 0, and selection
                                // never crosses to another page.
                                val prev = paged.getOrNull(if (idx < 0) 0 else (idx - 1).coerceAtLeast(0))
                                if (prev != null) { onSelectItem(prev); true } else false
                            }
                            else -> false
                        }
                    }
            ) {
                // ── Column Headers ──────────────────────────────────
                Row(
                    modifier = Modifier.fillMaxWidth().height(34.dp)
                        .background(headerBg),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Spacer(Modifier.width(3.dp))
                    // Header cells use the same col.weight as the row cells, so each title sits
                    // above its column.
                    columns.forEach { col ->
                        val isSorted  = sortKey == col.key
                        // Only the column whose key equals sortKey gets an arrow: ▲ when ascending
                        // and ▼ when descending.
                        val sortArrow = if (isSorted) (if (sortAscending) " ▲" else " ▼") else ""
                        // The order sets precedence: alignRight or isNumeric right-aligns before
                        // alignCenter is checked, so a numeric column marked alignCenter still
                        // aligns right.
                        val contentAlign = when {
                            col.alignRight  -> Alignment.CenterEnd
                            col.isNumeric   -> Alignment.CenterEnd
                            col.alignCenter -> Alignment.Center
                            else            -> Alignment.CenterStart
                        }
                        // Headers respond to clicks only when onSortChange is given. The callback
                        // receives col.key, and toggling the direction or changing the key is left
                        // to the caller.
                        Box(
                            modifier = Modifier.weight(col.weight).fillMaxHeight()
                                .then(if (onSortChange != null) Modifier.clickable { onSortChange(col.key) } else Modifier)
                                .padding(horizontal = 8.dp),
                            contentAlignment = contentAlign
                        ) {
                            // The header is held to one line so a long title cannot push the
                            // header past its fixed 34dp height.
                            Text(
                                text     = "${col.title}$sortArrow",
                                color    = if (isSorted) colors.accentPrimary else colors.textSecondary,
                                maxLines = 1,
                                style    = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold)
                            )
                        }
                    }
                }

                // ── Header border ───────────────────────────────────
                Box(
                    Modifier.fillMaxWidth().height(1.dp)
                        .background(if (isGlass) glassPalette.glassBorderSubtle else colors.borderStrong)
                )

                // ── Rows ────────────────────────────────────────────
                // A: guard empty — cegah render LazyColumn kosong
                if (items.isEmpty()) {
                    // This branch tests the full list, not the page. Because of the page clamp,
                    // the page slice is never empty while items is non-empty. weight(1f) fills the
                    // space between the header and the footer, which keeps the footer at the
                    // bottom.
                    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                        Text(text = emptyMessage, color = colors.textMuted, style = MaterialTheme.typography.bodyMedium)
                    }
                } else {
                    // B: itemsIndexed{} + key param
                    LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth()) {
                        // index counts within the current page, so striping restarts at each
                        // page's first row.
                        itemsIndexed(paged, key = { _, it -> keySelector(it) }) { index, item ->
                            val isSelected = keySelector(item) == selectedKey
                            // Selection takes priority over striping. Even indices get the plain
                            // background and odd ones the striped background.
                            val rowBg = when {
                                isSelected -> if (isGlass) glassPalette.rowActive else colors.rowSelected
                                index % 2 == 0 -> if (isGlass) glassPalette.rowDefault else colors.bgSurface
                                else           -> if (isGlass) glassPalette.rowStriped   else colors.rowStriped
                            }
                            // background and the divider are applied before clickable so the click
                            // ripple draws over them. heightIn comes before padding, so the 34dp
                            // minimum includes the 6dp vertical padding.
                            Row(
                                modifier = Modifier.fillMaxWidth()
                                    .background(rowBg)
                                    .drawBehind {
                                        // Draws the row divider along the bottom edge. strokeWidth
                                        // is in pixels, not dp, so the line stays one pixel thick
                                        // on any density.
                                        drawLine(
                                            color       = if (isGlass) glassPalette.glassBorderSubtle else colors.borderSubtle,
                                            start       = androidx.compose.ui.geometry.Offset(0f, size.height),
                                            end         = androidx.compose.ui.geometry.Offset(size.width, size.height),
                                            strokeWidth = 1f
                                        )
                                    }
                                    .clickable { onSelectItem(item) }
                                    .heightIn(min = 34.dp)
                                    .padding(horizontal = 10.dp, vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Cell alignment follows the same precedence as the headers, so
                                // each cell lines up with its title.
                                columns.forEach { col ->
                                    val cellAlign = when {
                                        col.alignRight  -> Alignment.CenterEnd
                                        col.isNumeric   -> Alignment.CenterEnd
                                        col.alignCenter -> Alignment.Center
                                        else            -> Alignment.CenterStart
                                    }
                                    // Each cell takes its column's share of the width left after
                                    // any row actions. The content comes from col.cell.
                                    Box(Modifier.weight(col.weight), contentAlignment = cellAlign) {
                                        col.cell(item)
                                    }
                                }
                                // Row actions are laid out after the weighted cells at their own
                                // width, with a 4dp gap, and are given the row's item.
                                if (rowActions != null) {
                                    Spacer(Modifier.width(4.dp))
                                    rowActions(item)
                                }
                            }
                        }
                    }
                }

                // ── Pagination ───────────────────────────────────────
                val paginationBg  = if (isGlass) glassPalette.glassCardBg else colors.bgElevated
                // The footer follows the rows in the column, so it stays visible while the rows
                // scroll.
                val paginationBdr = if (isGlass) glassPalette.glassBorderSubtle else colors.borderSubtle
                Row(
                    Modifier.fillMaxWidth().height(36.dp)
                        .background(paginationBg)
                        .border(1.dp, paginationBdr)
                        .padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // For example, 120 items on page 3 at 50 per page reads "Menampilkan 101–120
                    // dari 120 · Hal 3/3".
                    Text(
                        text  = "Menampilkan $itemFrom–$itemTo dari $totalItems · Hal $safePg/$totalPages",
                        color = if (isGlass) glassPalette.textSecondary else colors.textSecondary,
                        style = MaterialTheme.typography.labelSmall
                    )
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // Page size selector — hanya tampil kalau 2+ options
                        if (pageSizeOptions.size > 1) {
                            // Choosing a size also goes back to page 1, so a page number from the
                            // old size cannot land on unexpected rows. Clicking the active size
                            // does the same.
                            pageSizeOptions.forEach { opt ->
                                val isActive = opt == pageSize
                                Text(
                                    text       = "$opt",
                                    color      = if (isActive) if (isGlass) glassPalette.accentPrimary else colors.accentPrimary else if (isGlass) glassPalette.textMuted else colors.textMuted,
                                    style      = MaterialTheme.typography.labelSmall.copy(fontWeight = if (isActive) FontWeight.Bold else FontWeight.Normal),
                                    modifier   = Modifier.clickable { pageSize = opt; currentPg = 1 }.padding(horizontal = 4.dp, vertical = 2.dp)
                                )
                            }
                            // Adds a gap that separates the size choices from the page buttons.
                            Spacer(Modifier.width(6.dp))
                        }
                        // Prev button
                        Surface(
                            modifier = Modifier.size(26.dp)
                                .clickable(enabled = safePg > 1) { currentPg = safePg - 1 },
                            shape  = RoundedCornerShape(4.dp),
                            color  = if (isGlass) glassPalette.glassPanelElevated else if (safePg > 1) colors.bgSurface else colors.bgElevated,
                            border = BorderStroke(1.dp, if (isGlass) glassPalette.glassBorderSubtle else colors.borderSubtle)
                        ) {
                            Box(contentAlignment = Alignment.Center) {
                                // A dimmed glyph marks the button as disabled. The glass palette
                                // keeps the same surface colour in both states and changes only
                                // the text colour.
                                Text("◀", color = if (safePg > 1) if (isGlass) glassPalette.textPrimary else colors.textPrimary else if (isGlass) glassPalette.textDisabled else colors.textMuted, fontSize = 10.sp)
                            }
                        }
                        // Next button
                        Surface(
                            modifier = Modifier.size(26.dp)
                                .clickable(enabled = safePg < totalPages) { currentPg = safePg + 1 },
                            shape  = RoundedCornerShape(4.dp),
                            color  = if (isGlass) glassPalette.glassPanelElevated else if (safePg < totalPages) colors.bgSurface else colors.bgElevated,
                            border = BorderStroke(1.dp, if (isGlass) glassPalette.glassBorderSubtle else colors.borderSubtle)
                        ) {
                            Box(contentAlignment = Alignment.Center) {
                                // A dimmed glyph on the last page signals that no next page
                                // exists.
                                Text("▶", color = if (safePg < totalPages) if (isGlass) glassPalette.textPrimary else colors.textPrimary else if (isGlass) glassPalette.textDisabled else colors.textMuted, fontSize = 10.sp)
                            }
                        }
                    }
                }
            }

        } else {
            // ── Mobile ────────────────────────────────────────────────────────
            val isGlass      = isGlassStyle()
            // This mobile branch has no key handling, no headers and no size selector. The page
            // size last chosen in the grid, or initialPageSize, stays in effect.
            val glassPalette = rememberWinUiGlassPalette()

            // Cards and the footer share the full height, and the card list takes the space left
            // above the footer.
            Column(modifier = Modifier.fillMaxSize()) {
                // A: guard empty
                if (items.isEmpty()) {
                    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                        Text(text = emptyMessage, color = colors.textMuted, style = MaterialTheme.typography.bodyMedium)
                    }
                } else {
                    // B: itemsIndexed{} + key param
                    LazyColumn(
                        modifier            = Modifier.weight(1f).fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The index is ignored because cards are not striped, and the same
                        // unique-key rule applies as in the grid.
                        itemsIndexed(paged, key = { _, it -> keySelector(it) }) { _, item ->
                            val isSelected = keySelector(item) == selectedKey
                            // A selected card gets the selected background and an accent border;
                            // other cards get the card background and a subtle border.
                            val cardBg  = if (isSelected) (if (isGlass) glassPalette.cardSelectedBg else colors.rowSelected) else (if (isGlass) glassPalette.glassCardBg else colors.bgSurface)
                            val cardBdr = if (isSelected) (if (isGlass) glassPalette.accentPrimary   else colors.accentPrimary) else (if (isGlass) glassPalette.glassBorderSubtle else colors.borderSubtle)
                            // Both branches resolve to the primary text colour, so only the
                            // background, the border and the muted line show selection.
                            val cardTxt = if (isSelected) (if (isGlass) glassPalette.textPrimary     else colors.textPrimary)   else (if (isGlass) glassPalette.textPrimary else colors.textPrimary)
                            // On a selected card the subtitle and the right secondary text turn to
                            // the accent colour.
                            val cardMut = if (isSelected) (if (isGlass) glassPalette.accentPrimary   else colors.accentPrimary) else (if (isGlass) glassPalette.textMuted     else colors.textMuted)

                            Surface(
                                modifier = Modifier.fillMaxWidth().clickable { onSelectItem(item) },
                                shape    = RoundedCornerShape(6.dp), color = cardBg,
                                border   = BorderStroke(1.dp, cardBdr)
                            ) {
                                Row(
                                    modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
                                    verticalAlignment     = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    // weight(1f) gives the title column the width left after the
                                    // right column takes its own size. The title and subtitle are
                                    // held to one line each.
                                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                                        Text(mobileCardTitle(item),    color = cardTxt, fontSize = 13.sp, fontWeight = FontWeight.Medium, maxLines = 1)
                                        Text(mobileCardSubtitle(item), color = cardMut, fontSize = 10.sp, maxLines = 1)
                                    }
                                    Column(
                                        horizontalAlignment = Alignment.End,
                                        modifier = Modifier.padding(start = 8.dp)
                                    ) {
                                        // The right primary text has no line limit, so a long
                                        // value widens the right column and narrows the title
                                        // column.
                                        Text(mobileCardRightPrimary(item), color = cardTxt, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                                        // The extra right line is shown only when
                                        // mobileCardRightSecondary is supplied.
                                        mobileCardRightSecondary?.let {
                                            Text(it(item), color = cardMut, fontSize = 10.sp)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // ── Mobile Pagination ──────────────────────────────────────────
                Row(
                    Modifier.fillMaxWidth().height(44.dp)
                        .background(colors.bgElevated)
                        .border(1.dp, colors.borderSubtle)
                        .padding(horizontal = 12.dp),
                    verticalAlignment     = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // Shows the page and the total item count instead of a range. The mobile
                    // footer uses the theme colours only, even when the glass style is on.
                    Text(
                        "Hal $safePg/$totalPages (${items.size} data)",
                        color = colors.textSecondary,
                        style = MaterialTheme.typography.labelSmall
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // The mobile buttons are 32dp. Like the grid, they step from safePg and
                        // are disabled at either end.
                        Surface(
                            modifier = Modifier.size(32.dp).clickable(enabled = safePg > 1) { currentPg = safePg - 1 },
                            shape = RoundedCornerShape(4.dp),
                            color = if (safePg > 1) colors.bgSurface else colors.bgElevated,
                            border = BorderStroke(1.dp, colors.borderSubtle)
                        ) {
                            Box(contentAlignment = Alignment.Center) {
                                // The arrow glyph dims when no previous page exists.
                                Text("◀", color = if (safePg > 1) colors.textPrimary else colors.textMuted, fontSize = 12.sp)
                            }
                        }
                        Surface(
                            modifier = Modifier.size(32.dp).clickable(enabled = safePg < totalPages) { currentPg = safePg + 1 },
                            shape = RoundedCornerShape(4.dp),
                            color = if (safePg < totalPages) colors.bgSurface else colors.bgElevated,
                            border = BorderStroke(1.dp, colors.borderSubtle)
                        ) {
                            Box(contentAlignment = Alignment.Center) {
                                // The arrow glyph dims on the last page.
                                Text("▶", color = if (safePg < totalPages) colors.textPrimary else colors.textMuted, fontSize = 12.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}
