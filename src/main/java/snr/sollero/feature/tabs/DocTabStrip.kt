/*
 * Draws a scrollable strip of document tabs and the area that shows their content. Both read
 * shared state from DocTabs: openTabs, activeTabId, splitTabId, minimized, pinned and showingTabs.
 * Both send user actions back through DocTabs methods. DocTabStrip builds one DocTabItem per open
 * tab and adds a trailing button that minimizes the active tab; every action clears focus before
 * it calls DocTabs. DocTabContent composes the content of every open tab on each pass and hides
 * the ones not shown with alpha 0. When the area is at least 900dp wide, it places the split tab
 * beside the active tab under SplitWorkspaceHeaderBar. When tabs are off or none is open,
 * sectionContent is laid over everything at zIndex 4.
 */
package snr.sollero.feature.tabs

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.ViewColumn
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.global.CustomIconButton

@Composable
fun DocTabStrip(
    modifier: Modifier = Modifier
) {
    // Captured once here; each callback below uses it to release the current focus before it
    // changes DocTabs state.
    val focusManager = LocalFocusManager.current
    // Opaque base for the strip: surfaceVariant at alpha 0.5 is composited over it, so the strip
    // color is an even mix of the two and not see-through.
    val background = MaterialTheme.colorScheme.surface

    // Modifier order matters. Clipping before background gives the pill shape. Padding after
    // horizontalScroll sits inside the scrolled content, so it scrolls together with the tabs.
    Row(
        modifier = modifier
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f).compositeOver(background))
            .horizontalScroll(rememberScrollState())
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Tabs render in openTabs order, and each item's flags come from id comparisons. canSplit
        // is true only when two or more tabs are open, so a lone tab gets no split button.
        DocTabs.openTabs.forEach { tab ->
            DocTabItem(
                tab = tab,
                active = tab.id == DocTabs.activeTabId,
                minimized = tab.minimized,
                isSplit = tab.id == DocTabs.splitTabId,
                canSplit = DocTabs.openTabs.size >= 2,
                onClick = {
                    focusManager.clearFocus()
                    DocTabs.activate(tab.id)
                },
                onClose = {
                    focusManager.clearFocus()
                    DocTabs.requestClose(tab.id)
                },
                onMinimize = {
                    focusManager.clearFocus()
                    DocTabs.minimize(tab.id)
                },
                onToggleSplit = {
                    focusManager.clearFocus()
                    DocTabs.toggleSplit(tab.id)
                },
            )
        }

        // Unlike the per-tab minimize buttons, this one always acts on whatever tab is currently
        // active, through minimizeActive.
        CustomIconButton(
            icon = Icons.Filled.Remove,
            onClick = {
                focusManager.clearFocus()
                DocTabs.minimizeActive()
            },
            contentDescription = "Minimize screen",
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
            size = 24.dp,
            padding = 3.dp,
            tooltipText = "Minimize screen aktif (tab tetap terbuka)",
        )
    }
}

/**
 * One pill per tab. Its background and content colors animate over 200 ms whenever the active flag
 * changes.
 */
@Composable
private fun DocTabItem(
    tab: DocTabs.DocTab,
    active: Boolean,
    minimized: Boolean,
    isSplit: Boolean = false,
    canSplit: Boolean = false,
    onClick: () -> Unit,
    onClose: () -> Unit,
    onMinimize: () -> Unit,
    onToggleSplit: (() -> Unit)? = null,
) {
    val scheme = MaterialTheme.colorScheme
    // The active tab gets primary at 80% alpha; inactive tabs are transparent, so the strip
    // background shows through them.
    val containerColor by animateColorAsState(
        targetValue = when {
            active -> scheme.primary.copy(alpha = 0.8f)
            else -> Color.Transparent
        },
        animationSpec = tween(200),
        label = "tabBg"
    )
    // One animated color is shared by the arrow, icon, title and button tints, so they all change
    // together with the background.
    val contentColor by animateColorAsState(
        targetValue = when {
            active -> scheme.onPrimary.copy(alpha = 0.8f)
            else -> scheme.onSurfaceVariant
        },
        animationSpec = tween(200),
        label = "tabContent"
    )

    // clickable comes before padding, so the whole pill, padding included, activates the tab.
    Box(
        modifier = Modifier
            .clip(CircleShape)
            .background(containerColor)
            .clickable { onClick() }
            .padding(start = 12.dp, top = 6.dp, end = 4.dp, bottom = 6.dp),
        contentAlignment = Alignment.Center
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Dirty-indicator titik (saat ada perubahan belum disimpan). Pinned document tidak bisa ditutup.
            if (tab.dirty) {
                // The dot uses onPrimary on the active tab so it stands out against the primary
                // background, and the error color on inactive tabs.
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .background(
                            color = if (active) scheme.onPrimary else scheme.error,
                            shape = CircleShape
                        )
                )
            }

            // indikator minimized screen submenu
            if (minimized) {
                // The arrow appears only for tabs whose minimized flag is set.
                Icon(
                    imageVector = Icons.Filled.KeyboardArrowDown,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = contentColor
                )
            }

            // Ikon tab opsional
            tab.icon?.let { icon ->
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = contentColor
                )
            }

            // The title is capped at 180dp on one line and ellipsized, so a long title cannot
            // widen the pill past that limit.
            Text(
                text = tab.title,
                modifier = Modifier.widthIn(max = 180.dp),
                color = contentColor,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                style = MaterialTheme.typography.labelMedium,
            )

            // DocTabStrip always passes onToggleSplit, so in practice canSplit decides whether
            // this button shows. The tertiary tint marks the tab that is currently split, and it
            // matches the tertiary dot of the right panel in the header bar.
            if (canSplit && onToggleSplit != null) {
                CustomIconButton(
                    onClick = onToggleSplit,
                    contentDescription = "Sandingkan di Kanan (Split View)",
                    tooltipText = if (isSplit) "Tutup tampilan berdampingan (Ctrl+\\)" else "Sandingkan di Kanan (Split View)",
                    icon = Icons.Default.ViewColumn,
                    size = 18.dp,
                    tint = if (isSplit) scheme.tertiary else contentColor,
                    padding = 2.dp
                )
            }

            // Keep open / minimize secara eksplisit. Kontrol hanya untuk minimize agar submenu tetap aktif.
            CustomIconButton(
                icon = Icons.Filled.Remove,
                onClick = onMinimize,
                contentDescription = "Minimize screen",
                tint = contentColor,
                size = 18.dp,
                padding = 2.dp,
                tooltipText = "Minimize ${tab.title} (tab tetap terbuka)",
            )

            // Pinned tabs get no close button, but they keep the minimize button above.
            if (!tab.pinned) {
                CustomIconButton(
                    icon = Icons.Filled.Close,
                    onClick = onClose,
                    contentDescription = "Tutup tab",
                    tint = contentColor,
                    size = 18.dp,
                    padding = 2.dp,
                    tooltipText = "Tutup tab ${tab.title}",
                )
            }
        }
    }
}

/**
 * Bilah tipis di atas area split-view yang menampilkan identitas kedua sisi serta
 * kontrol manipulasi panel (Tukar Sisi / Tutup Split).
 */
@Composable
private fun SplitWorkspaceHeaderBar(
    leftTitle: String,
    rightTitle: String,
    onSwap: () -> Unit,
    onCloseSplit: () -> Unit,
    modifier: Modifier = Modifier
) {
    val scheme = MaterialTheme.colorScheme
    // The two side rows each take weight 1f, while the center controls keep their natural width.
    // The left and right titles therefore share the remaining width equally, and the buttons stay
    // centered.
    Row(
        modifier = modifier
            .background(scheme.surfaceVariant.copy(alpha = 0.65f))
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Sisi Kiri Bridge
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // A primary dot marks the left panel, which is always the active tab.
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .background(scheme.primary, CircleShape)
            )
            Text(
                text = "Panel Kiri: $leftTitle",
                color = scheme.onSurface,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall
            )
        }

        // Kontrol Tengah Bridge
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Fixed at 24dp with no vertical padding so the button fits inside the 28dp bar that
            // DocTabContent gives this header.
            TextButton(
                onClick = onSwap,
                modifier = Modifier.height(24.dp),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
            ) {
                Text(text = "⇄ Tukar Sisi", color = scheme.primary, style = MaterialTheme.typography.labelSmall)
            }
            TextButton(
                onClick = onCloseSplit,
                modifier = Modifier.height(24.dp),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
            ) {
                Text(text = "✕ Tutup Split", color = scheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
        }

        // Sisi Kanan Bridge
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The weighted spacer pushes the dot and title to the right edge of the right half,
            // mirroring the left side.
            Spacer(Modifier.weight(1f))
            // The tertiary dot matches the tint of the split button on the right-hand tab.
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .background(scheme.tertiary, CircleShape)
            )
            Text(
                text = "Panel Kanan: $rightTitle",
                color = scheme.onSurface,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

/**
 * Wrapper render konten.
 * Semua tab terbuka dirender secara persisten; tab yang tidak tampil hanya dibuat transparan.
 * Di layar lebar (>= 900dp), tab aktif (kiri) dan tab split (kanan) tampil berdampingan.
 * Jika tab tidak ditampilkan (tabs mati atau belum ada tab terbuka) → [sectionContent] dirender di lapisan teratas.
 */
@Composable
fun DocTabContent(
    modifier: Modifier = Modifier,
    sectionContent: @Composable () -> Unit
) {
    // False when tabs are switched off or no tab is open; in either case only sectionContent is
    // meant to be seen.
    val showTabs = DocTabs.showingTabs && DocTabs.openTabs.isNotEmpty()
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // For example, a 1000dp area allows split view, while at 800dp any splitTabId is ignored
        // and the active tab fills the area.
        val isWideEnough = maxWidth >= 900.dp
        val splitTab = when {
            // There is no split when the area is narrow, tabs are hidden, no split id is set, or
            // the split id equals the active id, so the same tab can never fill both halves.
            !isWideEnough || !showTabs || DocTabs.splitTabId == null || DocTabs.splitTabId == DocTabs.activeTabId -> {
                null
            }
            else -> {
                // This also yields null when splitTabId names a tab that is no longer open.
                DocTabs.openTabs.firstOrNull { it.id == DocTabs.splitTabId }
            }
        }
        // This can be null when activeTabId matches no open tab. The header below needs both tabs,
        // so a split with no active tab shows no header.
        val activeTab = DocTabs.openTabs.firstOrNull { it.id == DocTabs.activeTabId }

        // Bilah header panel split
        if (splitTab != null && activeTab != null) {
            // The layers stack as follows: tab content at zIndex 0 or 1, divider at 2, header at
            // 3, section content at 4. The 28dp height equals the top padding of both split
            // panels.
            SplitWorkspaceHeaderBar(
                leftTitle = activeTab.title,
                rightTitle = splitTab.title,
                onSwap = { DocTabs.swapSplit() },
                onCloseSplit = { DocTabs.closeSplit() },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(28.dp)
                    .zIndex(3f)
                    .align(Alignment.TopCenter)
            )
        }

        // Render semua tab terbuka secara persisten agar state tab inaktif tetap terjaga (tidak ter-dispose)
        DocTabs.openTabs.forEach { tab ->
            val isLeftActive = tab.id == DocTabs.activeTabId
            // A tab counts as the right split only when a split is actually in effect, not merely
            // when splitTabId points at it.
            val isRightSplit = splitTab != null && tab.id == splitTab.id
            // Every other tab stays composed but is drawn at alpha 0. When showTabs is false, no
            // tab is visible at all.
            val isVisible = showTabs && (isLeftActive || isRightSplit)

            // There are three layouts: left half for the active tab in a split, right half for the
            // split tab, and full size otherwise. Hidden tabs and an unsplit active tab fall into
            // the full-size branch.
            val contentModifier = when {
                splitTab != null && isLeftActive -> {
                    // The 0.5dp end padding here and the 0.5dp start padding on the right half
                    // leave a 1dp gap at the center, where the divider is drawn.
                    Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(0.5f)
                        .padding(top = 28.dp, end = 0.5.dp)
                        .align(Alignment.TopStart)
                        .zIndex(1f)
                        .graphicsLayer { alpha = if (isVisible) 1f else 0f }
                }
                // The split tab sits at zIndex 1 like the active tab. The two halves do not
                // overlap, so neither covers the other.
                splitTab != null && isRightSplit -> {
                    Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(0.5f)
                        .padding(top = 28.dp, start = 0.5.dp)
                        .align(Alignment.TopEnd)
                        .zIndex(1f)
                        .graphicsLayer { alpha = if (isVisible) 1f else 0f }
                }
                else -> {
                    // In the full-size case the active tab is raised to zIndex 1 above hidden tabs
                    // at 0, so it draws on top.
                    Modifier
                        .fillMaxSize()
                        .zIndex(if (isLeftActive) 1f else 0f)
                        .graphicsLayer { alpha = if (isVisible) 1f else 0f }
                }
            }

            // Alpha 0 does not stop clicks: each layer takes the clicks on its area (an empty
            // pointerInput), so none falls through to a hidden tab underneath.
            Box(modifier = contentModifier.pointerInput(Unit) {}, contentAlignment = Alignment.TopStart) {
                // Each tab's content lambda receives its own id.
                tab.content(tab.id)
            }
        }

        // Render sekat partisi visual premium indikator split view
        if (splitTab != null) {
            // The divider spans the height below the 28dp header and sits at zIndex 2, above both
            // panels.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(top = 28.dp)
                    .width(1.dp)
                    .background(MaterialTheme.colorScheme.outlineVariant)
                    .align(Alignment.TopCenter)
                    .zIndex(2f)
            )
        }

        // Tampilkan section content dengan layer teratas saat tabs tidak ditampilkan.
        if (!showTabs) {
            // At zIndex 4 this layer covers the header, the tabs and the divider, while the open
            // tabs stay composed underneath at alpha 0.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .zIndex(4f)
                    .pointerInput(Unit) {},
                contentAlignment = Alignment.TopStart
            ) {
                // sectionContent is composed only while tabs are not shown. Once showTabs turns
                // true it leaves composition.
                sectionContent()
            }
        }
    }
}
