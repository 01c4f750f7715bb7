/*
 * Draws a horizontally scrolling row of document tabs, with an optional Home button before them
 * and a search button after them. The bar keeps no tab state of its own apart from its scroll
 * position. Every tab action goes back to the caller as the tab's id, so the caller must pass new
 * tabs, activeTabId and splitTabId before any change shows. Home is the one exception: it calls
 * DocTabs.browseSection() itself and has no callback parameter.
 */
package snr.keikopos.global.desktop

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ViewColumn
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.tabs.DocTabs

/** One tab of the desktop document tab bar. */
data class DesktopDocTabItem(val id: String, val title: String, val dirty: Boolean, val pinned: Boolean)

/**
 * The desktop document tab bar: Home (back to the sections), the tabs (select, split to the
 * right, close), and search.
 */
@Composable
fun DesktopDocTabBar(
    tabs: List<DesktopDocTabItem>,
    activeTabId: String?,
    onSelect: (String) -> Unit,
    onClose: (String) -> Unit,
    modifier: Modifier = Modifier,
    splitTabId: String? = null,
    onSplitKanan: (String) -> Unit = {},
    onSearch: () -> Unit = {},
    showHome: Boolean = false,
) {
    // horizontalScroll comes before padding, so the 8dp edge padding scrolls with the tabs. A long
    // tab list stays reachable by scrolling instead of being squeezed to fit.
    Row(modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        if (showHome) IconButton(onClick = { DocTabs.browseSection() }) { Icon(Icons.Default.Home, "Beranda") }
        tabs.forEach { tab ->
            val aktif = tab.id == activeTabId || tab.id == splitTabId
            // The clickable covers the whole chip, including its start padding. The inner split
            // and close IconButtons take their own clicks, so pressing them does not also select
            // the tab.
            Row(
                Modifier.background(
                    if (aktif) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
                    RoundedCornerShape(8.dp)
                ).clickable { onSelect(tab.id) }.padding(start = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Unsaved tabs get a trailing dot, for example "Faktur" becomes "Faktur •".
                Text(if (tab.dirty) "${tab.title} •" else tab.title, style = MaterialTheme.typography.labelLarge)
                // Every tab gets a split button, including the tab that is already split. With the
                // default onSplitKanan, pressing it does nothing.
                IconButton(onClick = { onSplitKanan(tab.id) }, modifier = Modifier.size(28.dp)) {
                    Icon(Icons.Default.ViewColumn, "Split", Modifier.size(16.dp))
                }
                // Pinned tabs get no close button, so they cannot be closed from this bar.
                if (!tab.pinned) IconButton(onClick = { onClose(tab.id) }, modifier = Modifier.size(28.dp)) {
                    Icon(Icons.Default.Close, "Tutup ${tab.title}", Modifier.size(16.dp))
                }
            }
        }
        // The search button is always shown, but it does nothing unless onSearch is given.
        IconButton(onClick = onSearch) { Icon(Icons.Default.Search, "Cari") }
    }
}
