/*
 * A tab row that works with string keys where the Material tab row works with an index. The caller
 * passes the selected key and gets keys back through onSelectedChange, and the index is only
 * derived for the tab row's indicator.
 */
package snr.keikopos.global

import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

data class ModernTabItem(val key: String, val label: String)

/** A row of tabs; [scrollable] lets it scroll instead of sharing the width, [tampilkanJumlah] adds each tab's count from [countBadges]. */
@Composable
fun ModernTab(
    tabs: List<ModernTabItem>,
    selectedKey: String,
    onSelectedChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    scrollable: Boolean = false,
    tampilkanJumlah: Boolean = true,
    countBadges: Map<String, Int> = emptyMap(),
) {
    /**
     * A key that matches no tab gives -1, which is raised to 0, so the indicator sits on the first
     * tab even though no Tab is drawn as selected.
     */
    val terpilih = tabs.indexOfFirst { it.key == selectedKey }.coerceAtLeast(0)
    val isi: @Composable () -> Unit = {
        tabs.forEach { t ->
            val jumlah = countBadges[t.key]
            // A tab with no entry in countBadges shows its bare label even when counts are on,
            // while a count of 0 is still shown as "label (0)".
            Tab(t.key == selectedKey, { onSelectedChange(t.key) },
                text = { Text(if (tampilkanJumlah && jumlah != null) "${t.label} ($jumlah)" else t.label) })
        }
    }
    if (scrollable) PrimaryScrollableTabRow(terpilih, modifier, tabs = isi) else PrimaryTabRow(terpilih, modifier, tabs = isi)
}
