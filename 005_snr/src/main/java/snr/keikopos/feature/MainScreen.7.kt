package snr.keikopos.feature

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.feature.sections.home_desktop.PaletPencarianPintar
import snr.keikopos.feature.tabs.DocTabContent
import snr.keikopos.feature.tabs.DocTabStrip
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.HelpAssistantFloating
import snr.keikopos.global.desktop.DesktopSidebar
import snr.keikopos.global.desktop.SidebarGroup
import snr.keikopos.global.desktop.lapisanKontenFluent

class MainScreen() : Screen {

    /**
     * This lays out the main shell. It holds an optional root key layer and search palette, then
     * the desktop sidebar or navigation rail, then the document tab area. In phone landscape it
     * adds a narrow sync and logout column, and help and snackbar overlays sit on top.
     */
    @Composable
    private fun MainContent(
        cariDiBilahAtas: Boolean,
        hak: HakAksesEntity?,
        isPhoneLandscape: Boolean,
        tanpaHeaderAndroid: Boolean,
        snackbarHostState: SnackbarHostState,
        shellDesktop: Boolean,
        sidebarGroups: List<SidebarGroup>,
        sessionManager: SessionManager,
        useNavigationRail: Boolean,
        selectedItem: State<NavigationItem>,
        isWideScreen: Boolean,
        visibleNavigationItems: List<NavigationItem>,
        headerStandard: Boolean,
        profile: State<*>,
        subScreenOpen: State<Boolean>,
        navigator: Navigator,
        isSyncing: State<Boolean>,
        unsyncedCount: State<Int>,
        showHelp: MutableState<Boolean>,
        toastLevel: MutableState<*>,
        paddingValues: PaddingValues
    ) {
        // This root preview handler sees key events before any child does, including the tab
        // handler in the content column. The lambda is remembered once and reads DocTabs and
        // KeyNavigator only when a key arrives, so it never works from stale values.
        Box(
            Modifier.fillMaxSize().then(
                if (cariDiBilahAtas) {
                    /**
                     * Lapisan PREVIEW, terpasang di root: Ctrl/Cmd = tab baru, Shift = replace.
                     */
                    Modifier.onPreviewKeyEvent(
                        remember {
                            { event: KeyEvent ->
                                val navKey = if (event.type == KeyEventType.KeyDown) KeyNavigator.navKeyFor(event) else null
                                // Returning false passes the event on, so key-ups and
                                // non-navigation keys still reach the inner handlers and focused
                                // fields.
                                if (navKey == null) {
                                    false
                                } else {
                                    // With any modifier held, the active tab's state is stored
                                    // under navKey with its current title before a new tab opens
                                    // or the current one is replaced.
                                    if (!KeyNavigator.modKosong) {
                                        // activeIndex can lie outside openTabs, for instance when
                                        // no tab is open, so the lookup is guarded.
                                        val tabIndex = DocTabs.activeIndex
                                        if (tabIndex in DocTabs.openTabs.indices) {
                                            val judul = DocTabs.openTabs[tabIndex].title
                                            DocTabs.updateState(navKey, judul)
                                        }
                                    }
                                    // Ctrl is checked first, so Ctrl+Shift opens a new tab instead
                                    // of replacing the current one.
                                    if (KeyNavigator.modCtrl) {
                                        val judulShortcut = event.judulPintasan
                                        DocTabs.openNew(navKey, judulShortcut)
                                    } else if (KeyNavigator.modShift) {
                                        val hbTeksLbl = event.judulPintasan
                                        DocTabs.navigateFresh(navKey, hbTeksLbl)
                                    }
                                    // Kombinasi navigasi terdeteksi: jadikan register sebagai pertanyaan.
                                    NavRegisterPrompt.perluTanya.value = true
                                    // The event is consumed even when no modifier is held, so the
                                    // content column's DocTabs.onKey never receives a recognised
                                    // navigation key while this layer is active.
                                    true
                                }
                            }
                        }
                    )
                } else {
                    Modifier
                }
            )
        ) {
            if (cariDiBilahAtas) {
                PaletPencarianPintar(hak, Modifier.align(Alignment.TopCenter))
            }
            // Phone landscape pads both system bars. Without the Android header, only the status
            // bar is padded.
            Row(
                Modifier.fillMaxSize().padding(paddingValues).then(
                    if (isPhoneLandscape) Modifier.statusBarsPadding().navigationBarsPadding()
                    else if (tanpaHeaderAndroid) Modifier.statusBarsPadding()
                    else Modifier
                )
            ) {
                if (shellDesktop) {
                    // This is seeded once from the session. After that, only toggleSidebar changes
                    // it, and it receives both the session and this state.
                    val sidebarTerluas = remember { mutableStateOf(sessionManager.desktopSidebarExpanded) }
                    DesktopSidebar(
                        sidebarGroups,
                        title = selectedItem.value.title,
                        expanded = sidebarTerluas.value,
                        onToggleExpanded = { toggleSidebar(sessionManager, sidebarTerluas) }
                    )
                } else if (useNavigationRail) {
                    // The rail is transparent with zero insets because the Row above already
                    // applies any system bar padding.
                    NavigationRail(
                        modifier = Modifier.fillMaxHeight().padding(start = 12.dp),
                        containerColor = Color.Transparent,
                        header = { },
                        windowInsets = WindowInsets(0, 0, 0, 0)
                    ) {
                        NavigationRailItems(
                            isWideScreen = isWideScreen,
                            visibleNavigationItems = visibleNavigationItems,
                            selectedItem = selectedItem
                        )
                    }
                }
                Column(
                    Modifier.weight(1f).fillMaxWidth().fillMaxHeight()
                        .then(if (shellDesktop) Modifier.lapisanKontenFluent() else Modifier)
                        .onPreviewKeyEvent(remember { { event: KeyEvent -> DocTabs.onKey(event) } })
                ) {
                    // The strip is drawn only when tabs are enabled and at least one is open, and
                    // only when neither the desktop shell nor the standard header is in use.
                    if (DocTabs.isEnabled && !shellDesktop && !headerStandard && DocTabs.openTabs.isNotEmpty()) {
                        DocTabStrip(Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingMd))
                    }
                    Box(Modifier.weight(1f).fillMaxWidth().padding(horizontal = CommonUiDimens.spacingMd)) {
                        DocTabContent(
                            defaultContent = {
                                DocTabDefaultContent(
                                    profile = profile,
                                    selectedItem = selectedItem,
                                    sessionManager = sessionManager
                                )
                            }
                        )
                    }
                }
                // The side column is hidden while a sub-screen is open.
                if (isPhoneLandscape && !subScreenOpen.value) {
                    Column(modifier = Modifier.fillMaxHeight().statusBarsPadding().width(48.dp).padding(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        // Status sync ringkas
                        Box(Modifier.size(DesktopMetrics.iconSlot), contentAlignment = Alignment.Center) {
                            if (isSyncing.value) CircularProgressIndicator(
                                Modifier.size(DesktopMetrics.iconSm), color = MaterialTheme.colorScheme.primary, strokeWidth = 2.dp
                            )
                        }
                        // A count of zero or less hides the badge instead of showing a number.
                        if (unsyncedCount.value > 0) {
                            BadgeBox(
                                unsyncedCount.value.toString(),
                                MaterialTheme.colorScheme.errorContainer,
                                MaterialTheme.colorScheme.onErrorContainer
                            )
                        }
                        CustomIconButton(Icons.AutoMirrored.Filled.HelpOutline, { showHelp.value = true }, contentDescription = "Bantuan", tint = MaterialTheme.colorScheme.onSurfaceVariant, description = "Buka Halaman Bantuan Aplikasi")
                        CustomIconButton(
                            Icons.AutoMirrored.Filled.Logout,
                            {
                                // Logout clears the stored identity and the remembered credentials
                                // and turns remember-me off, so none of them carry over to the
                                // next login.
                                sessionManager.userId = null
                                sessionManager.userName = null
                                sessionManager.level = null
                                sessionManager.keikoToken = null
                                sessionManager.rememberedUserName = null
                                sessionManager.rememberedPassword = null
                                sessionManager.rememberMeUser = false
                                sessionManager.currentHakAkses = null
                                // Tabs are reset before the navigator swap so the next user does
                                // not inherit open documents. replaceAll drops the back stack, so
                                // Back cannot return to this screen.
                                DocTabs.reset()
                                navigator.replaceAll(LoginScreen(sessionManager.id))
                            },
                            contentDescription = "Logout",
                            tint = MaterialTheme.colorScheme.error,
                            description = "Keluar dari sesi pengguna saat ini"
                        )
                    }
                }
            }
            // These are declared after the Row so the help assistant and snackbar draw above the
            // content.
            HelpAssistantFloating()
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp),
                snackbar = { data ->
                    ToastSnackbar(
                        toastLevel = toastLevel,
                        data = data
                    )
                }
            )
        }
    }
}
