package snr.keikopos.feature

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonTopBarGradient
import snr.keikopos.global.desktop.DesktopDocTabItem
import snr.keikopos.global.desktop.DesktopDocTabBar
import snr.keikopos.global.desktop.DesktopMenuBar
import snr.keikopos.global.desktop.PencarianPintar

class MainScreen : Screen {

    @Composable
    private fun contentWithThemeTopBar(
        shellDesktop: Boolean,
        tanpaHeaderAndroid: Boolean,
        isPhoneLandscape: Boolean,
        isAndroidTabletLandscape: Boolean,
        isWideScreen: Boolean,
        isLandscape: Boolean,
        sessionManager: SessionManager,
        subScreenOpen: State<Boolean>,
        tampilBarisStatus: Boolean,
        headerActions: @Composable RowScope.() -> Unit,
        headerStandard: Boolean
    ) {
        // The desktop shell ignores all Android layout flags.
        if (shellDesktop) {
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
            ) {
                // The tab strip appears only when doc tabs are enabled and at least one is open;
                // the menu bar gets the inverse as menuOnlyWhenEmpty.
                val adaStripTab = DocTabs.isEnabled && DocTabs.openTabs.isNotEmpty()
                DesktopMenuBar(
                    "SolleRo",
                    headerActions = headerActions,
                    menuOnlyWhenEmpty = !adaStripTab
                )
                if (adaStripTab) {
                    DesktopDocTabBar(
                        tabs = DocTabs.openTabs.map {
                            DesktopDocTabItem(
                                id = it.id,
                                title = it.title,
                                dirty = it.dirty,
                                pinned = it.pinned
                            )
                        },
                        activeTabId = if (DocTabs.showingTabs) DocTabs.activeTabId else null,
                        onSelect = { DocTabs.tekan(it) },
                        onClose = { DocTabs.tutup(it) },
                        modifier = Modifier.fillMaxWidth(),
                        splitTabId = if (DocTabs.showingTabs) DocTabs.splitTabId else null,
                        onSplitKanan = { DocTabs.tekanSplitKanan(it) },
                        onSearch = { PencarianPintar.terbuka = true },
                        showHome = true
                    )
                }
            }
        } else {
            // Branches are checked in order and the first match wins, so tanpaHeaderAndroid or an
            // open sub screen hides the top bar even in tablet landscape.
            if (tanpaHeaderAndroid) {
                // No top bar in this mode.
            } else if (isSubScreenOpen(subScreenOpen)) {
                // No top bar while a sub screen is open.
            } else if (isPhoneLandscape) {
                // No top bar in phone landscape.
            } else if (isAndroidTabletLandscape) {
                CommonTopBarGradient(
                    modifier = Modifier
                ) {
                    androidTabletTopBarContent(
                        tampilBarisStatus = tampilBarisStatus,
                        headerActions = headerActions,
                        sessionManager = sessionManager
                    )
                }
            } else {
                // A fixed 120.dp height applies everywhere except on a wide screen in landscape,
                // where no height is set.
                val topBarModifier =
                    if (isWideScreen && isLandscape) Modifier else Modifier.height(120.dp)
                CommonTopBarGradient(modifier = topBarModifier) {
                    defaultTopBarContent(isWideScreen, isLandscape, headerActions, headerStandard, tampilBarisStatus, sessionManager)
                }
            }
        }
    }

    private fun isNavItemSelected(
        selectedItem: State<NavigationItem>,
        item: NavigationItem
    ): Boolean = when {
        // Laporan also shows as selected while Dashboard is the current item, so either section
        // highlights the same nav entry.
        item == NavigationItem.Laporan ->
            selectedItem.value == item || selectedItem.value == NavigationItem.Dashboard
        else -> selectedItem.value == item
    }

    private fun onNavItemSelected(item: NavigationItem) {
        AppState.selectedNavigationItem = item
        // The selection is stored first; browseSection runs only when doc tabs are enabled.
        if (DocTabs.isEnabled) DocTabs.browseSection()
    }

}
