/*
 * Groups permission items under a keyed, titled category; allItems lists direct items first, then
 * every sub-group's items in order.
 */
package snr.keikopos.feature.master.controller

import androidx.compose.ui.graphics.vector.ImageVector

data class PermissionCategory(
    val key: String,
    val title: String,
    val icon: ImageVector,
    val items: List<PermissionItem> = emptyList(),
    val subGroups: List<PermissionSubGroup> = emptyList()
) {
    val allItems: List<PermissionItem>
        get() = items + subGroups.flatMap { it.items }
}
