/*
 * Describes the sidebar as plain data, with items plus nested groups, and draws it as a single
 * scrolling column. DesktopSidebar draws the toggle row and, only while expanded, passes each
 * top-level group to GrupSidebar at level 0. GrupSidebar then recurses into sub-groups with level
 * + 1 to indent them. Whether each group is open is local Compose state inside GrupSidebar.
 * Whether the whole sidebar is expanded belongs to the caller and changes only through
 * onToggleExpanded. An item is highlighted only when its terpilih flag is set in the data;
 * clicking it does not highlight it.
 */
package snr.keikopos.global.desktop

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuOpen
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.DrawableResource

/** One entry of the desktop sidebar. */
class DesktopSidebarItem(
    val title: String,
    val icon: ImageVector,
    val drawable: DrawableResource? = null,
    val onClick: () -> Unit,
    val color: Color? = null,
    val terpilih: Boolean = false,
)

/** A group of the desktop sidebar, with its items and sub-groups. */
class DesktopSidebarGroup(
    val title: String,
    val items: List<DesktopSidebarItem>,
    val icon: ImageVector? = null,
    val drawable: DrawableResource? = null,
    val children: List<DesktopSidebarGroup> = emptyList(),
    val color: Color? = null,
    val initiallyExpanded: Boolean = false,
    val collapsed: Boolean? = null,
)

/**
 * Both names refer to the same type, so either can be passed to DesktopSidebar.
 */
typealias SidebarGroup = DesktopSidebarGroup

/**
 * The desktop sidebar: collapsible groups of entries. Folded (expanded = false) it shows only the
 * toggle.
 */
@Composable
fun DesktopSidebar(groups: List<SidebarGroup>, title: String, expanded: Boolean, onToggleExpanded: () -> Unit) {
    // The width switches between 240dp and 48dp. Scrolling applies to the whole column, so the
    // toggle row scrolls away together with a long group tree.
    Column(Modifier.fillMaxHeight().width(if (expanded) 240.dp else 48.dp).verticalScroll(rememberScrollState())) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onToggleExpanded) {
                // The icon reflects the current state: MenuOpen while expanded, Menu while folded.
                Icon(if (expanded) Icons.AutoMirrored.Filled.MenuOpen else Icons.Default.Menu, "Sidebar")
            }
            if (expanded) Text(title, style = MaterialTheme.typography.titleSmall)
        }
        // While folded, no groups are composed at all, so their remembered open state is dropped.
        // After expanding again, each group starts over from initiallyExpanded and collapsed.
        if (expanded) groups.forEach { GrupSidebar(it, 0) }
    }
}

/**
 * Draws one group header and, while the group is open, its items followed by its sub-groups.
 * Indentation grows with level.
 */
@Composable
private fun GrupSidebar(group: DesktopSidebarGroup, level: Int) {
    // A group starts open when initiallyExpanded is true or collapsed is explicitly false;
    // collapsed = true does not override initiallyExpanded = true. Keying on the title resets the
    // state to this initial value whenever the title changes.
    var terbuka by remember(group.title) { mutableStateOf(group.initiallyExpanded || group.collapsed == false) }
    // Clicking anywhere on the header row toggles the group. Header indent is 8 + level × 12 dp,
    // for example 32dp at level 2.
    Row(
        Modifier.fillMaxWidth().clickable { terbuka = !terbuka }.padding(start = (8 + level * 12).dp, top = 6.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A group without an icon still gets the 8dp spacer, so its title sits slightly indented.
        // The group colour tints both the icon and the title, falling back to theme colours.
        group.icon?.let { Icon(it, null, Modifier.size(18.dp), tint = group.color ?: MaterialTheme.colorScheme.primary) }
        Spacer(Modifier.width(8.dp))
        Text(group.title, fontWeight = FontWeight.SemiBold, color = group.color ?: MaterialTheme.colorScheme.onSurface)
    }
    if (terbuka) {
        // Items are indented to 28 + level × 12 dp, which places them 20dp deeper than their own
        // header.
        group.items.forEach { item ->
            Row(
                Modifier.fillMaxWidth().clickable(onClick = item.onClick).padding(start = (28 + level * 12).dp, top = 4.dp, bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(item.icon, null, Modifier.size(16.dp))
                Spacer(Modifier.width(8.dp))
                // Colour precedence: a selected item always uses the primary colour and ignores
                // item.color. Otherwise item.color is used, or onSurface when it is null. A null
                // fontWeight keeps the default weight.
                Text(
                    item.title,
                    color = if (item.terpilih) MaterialTheme.colorScheme.primary else item.color ?: MaterialTheme.colorScheme.onSurface,
                    fontWeight = if (item.terpilih) FontWeight.Bold else null,
                )
            }
        }
        // Sub-groups are drawn only inside an open group, so closing a group hides its whole
        // subtree.
        group.children.forEach { GrupSidebar(it, level + 1) }
    }
}
