/*
 * Renders one row of a lazy grid for the item at a given index, holding every input as constructor
 * state so that Baris needs only the index. It picks a background from selection, odd/even
 * position and glass mode, then lays out an accent strip, one weighted cell per column and
 * optional row actions in a clickable Row. Clicking the row hands the item to onSelectItem. A 1dp
 * divider Box is emitted after the Row.
 */
package snr.keikopos.ui2.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import snr.keikopos.ui2.theme.ErpColorPalette
import snr.keikopos.ui2.theme.WinUiGlassPalette
import snr.keikopos.ui2.theme.erpTabularTextStyle

/**
 * Isi baris data dalam daftar lazy (strip kiri aksen, zebra stripe, teks tabular, kolom aksi).
 */
internal class ErpDataRowContent<T : Any>(
    private val items: List<T>,
    private val keySelector: (T) -> String,
    private val selectedKey: String,
    private val isGlass: Boolean,
    private val glass: WinUiGlassPalette,
    private val colors: ErpColorPalette,
    private val onSelectItem: (T) -> Unit,
    private val columns: List<ErpGridColumn<T>>,
    private val rowActions: (@Composable (T) -> Unit)?,
) {
    @Composable
    fun LazyItemScope.Baris(index: Int) {
        // The index must lie within items, or the lookup throws.
        val item = items[index]
        val key = keySelector(item)
        // Selection is by key equality, so items sharing a key are all highlighted together.
        val isSelected = key == selectedKey
        // Selection takes precedence over striping: a selected item at index 3 gets the selected
        // tint, not the stripe.
        val rowBg = when {
            isSelected ->
                if (isGlass) glass.selectedTint else colors.bgSelected
            // Only odd indexes (1, 3, 5…) are striped; even ones use the plain surface, or no fill
            // in glass mode.
            index % 2 == 1 ->
                if (isGlass) {
                    // The stripe is white at 3.5% alpha on a dark glass palette and 35% on a light
                    // one.
                    Color.White.copy(alpha = if (glass.isDark) 0.035f else 0.35f)
                } else {
                    colors.bgCanvas
                }
            else -> if (isGlass) Color.Transparent else colors.bgSurface
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(34.dp)
                .background(rowBg)
                .clickable(
                    onClick = { onSelectItem(item) },
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The strip keeps its 3dp width even when transparent, so cells do not shift when a
            // row becomes selected.
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .fillMaxHeight()
                    .background(if (isSelected) colors.accentPrimary else Color.Transparent),
            )
            columns.forEach { col ->
                val horizontal = when {
                    // Numeric columns are always right-aligned, and alignRight wins over
                    // alignCenter when both are set.
                    col.alignRight || col.isNumeric -> Alignment.CenterEnd
                    col.alignCenter -> Alignment.Center
                    else -> Alignment.CenterStart
                }
                val cellColor = col.cellColor?.invoke(item) ?: colors.textPrimary
                val cellTextStyle = if (col.isNumeric) {
                    erpTabularTextStyle(MaterialTheme.typography.bodySmall)
                } else {
                    MaterialTheme.typography.bodySmall
                }
                // Cells share the width left after the strip and actions in proportion to weight;
                // weights 2 and 1 give two thirds and one third.
                Box(
                    modifier = Modifier
                        .weight(col.weight)
                        .fillMaxHeight()
                        .padding(horizontal = 8.dp),
                    contentAlignment = horizontal,
                ) {
                    // A column's own content is shown as given; a text cell keeps to a single
                    // line inside the fixed 34dp row.
                    val isi = col.content
                    // The cell color and text style apply only to this Text fallback, not to
                    // custom content.
                    if (isi != null) isi(item) else Text(
                        text = col.value(item),
                        style = cellTextStyle,
                        color = cellColor,
                        maxLines = 1,
                    )
                }
            }
            rowActions?.let { actions ->
                Box(
                    modifier = Modifier.padding(end = 6.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    actions(item)
                }
            }
        }
        // The divider is drawn in borderSubtle whether or not the row is selected.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(colors.borderSubtle),
        )
    }
}
