/*
 * Draws the sections as a full-width Material bottom navigation bar, and holds the fixed sizes of
 * the top bar's sync indicator slot. The bar keeps no state: it asks isSelected about each item on
 * every composition and reports clicks through onItemAction, so the caller owns the selection.
 */
package snr.keikopos.feature

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.painterResource

/** Slots of the sync indicator in the top bar. */
val SLOT_SYNC_LEBAR: Dp = 96.dp
/**
 * The narrow width is used instead of SLOT_SYNC_LEBAR when the screen is not wide.
 * SLOT_SYNC_TINGGI is the height for both.
 */
val SLOT_SYNC_KECIL: Dp = 32.dp
val SLOT_SYNC_TINGGI: Dp = 32.dp

/** The sections as a bottom navigation bar, for narrow windows. */
@Composable
fun FloatingBottomNav(items: List<NavigationItem>, isSelected: (NavigationItem) -> Boolean, onItemAction: (NavigationItem) -> Unit) {
    NavigationBar(Modifier.fillMaxWidth()) {
        // Items appear in list order. The tint is Unspecified, so each icon keeps its own colours.
        items.forEach { item ->
            NavigationBarItem(
                selected = isSelected(item),
                onClick = { onItemAction(item) },
                icon = { Icon(painterResource(item.icon), item.title, tint = Color.Unspecified) },
                label = { Text(item.title) },
            )
        }
    }
}
