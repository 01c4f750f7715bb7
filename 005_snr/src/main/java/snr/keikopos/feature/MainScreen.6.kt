package snr.keikopos.feature

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import cafe.adriel.voyager.core.screen.Screen
import org.jetbrains.compose.resources.painterResource
import snr.keikopos.data.SessionManager
import snr.keikopos.global.desktop.DesktopStatusBar

class MainScreen : Screen {

    // Shows the full desktop status bar, the compact status bar, or the floating bottom navigation.
    @Composable
    private fun statusBarOrNavigation(
        shellDesktop: Boolean,
        perusahaanName: String,
        modeKoneksiSekarang: String,
        sumberDataStatus: String,
        userSesiFooter: String,
        levelSesiFooter: String,
        masaAktifSesiFooter: String,
        appVersion: String,
        bukaPilihTenant: () -> Unit,
        tampilBarisStatus: Boolean,
        sessionManager: SessionManager,
        useNavigationRail: Boolean,
        visibleNavigationItems: List<NavigationItem>,
        selectedItemDelegate: State<NavigationItem>,
        locationLabelDelegate: MutableState<String>,
        infoBarStatusDelegate: State<String>,
        unsyncedCountDelegate: State<Int>,
        diagnosaPerangkatDelegate: MutableState<DiagnosaPerangkat>,
    ) {
        // Order matters: the desktop shell always gets the full bar, even when the status row is
        // on. The floating nav only shows when there is no status row and no navigation rail. With
        // a rail and no status row, nothing is drawn here.
        if (shellDesktop) {
            // The full desktop bar never shows a terminal name and adds no background or inset
            // padding.
            DesktopStatusBar(
                perusahaanName = perusahaanName,
                lokasiNama = locationLabelOf(locationLabelDelegate),
                modeKoneksi = modeKoneksiSekarang,
                sumberData = sumberDataStatus,
                statusText = infoBarStatusOf(infoBarStatusDelegate),
                unsynced = unsyncedCountOf(unsyncedCountDelegate),
                pendingLocal = diagnosaOf(diagnosaPerangkatDelegate).stokPending,
                peranSesi = diagnosaOf(diagnosaPerangkatDelegate).peran,
                statusBaca = diagnosaOf(diagnosaPerangkatDelegate).baca,
                statusServer = diagnosaOf(diagnosaPerangkatDelegate).server,
                waktuTarikTerakhir = diagnosaOf(diagnosaPerangkatDelegate).tarikTerakhir,
                waktuKirimTerakhir = diagnosaOf(diagnosaPerangkatDelegate).kirimTerakhir,
                terminalNama = null,
                userName = userSesiFooter,
                levelSesi = levelSesiFooter,
                masaAktifSesi = masaAktifSesiFooter,
                appVersion = appVersion,
                compact = false,
                onPilihTenant = bukaPilihTenant
            )
        } else if (tampilBarisStatus) {
            // The compact bar has its own surface background and navigation-bar insets. Only this
            // variant names the terminal, and a blank terminal id becomes null.
            DesktopStatusBar(
                perusahaanName = perusahaanName,
                lokasiNama = locationLabelOf(locationLabelDelegate),
                modeKoneksi = modeKoneksiSekarang,
                sumberData = sumberDataStatus,
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.surface)
                    .navigationBarsPadding(),
                statusText = infoBarStatusOf(infoBarStatusDelegate),
                unsynced = unsyncedCountOf(unsyncedCountDelegate),
                pendingLocal = diagnosaOf(diagnosaPerangkatDelegate).stokPending,
                peranSesi = diagnosaOf(diagnosaPerangkatDelegate).peran,
                statusBaca = diagnosaOf(diagnosaPerangkatDelegate).baca,
                statusServer = diagnosaOf(diagnosaPerangkatDelegate).server,
                waktuTarikTerakhir = diagnosaOf(diagnosaPerangkatDelegate).tarikTerakhir,
                waktuKirimTerakhir = diagnosaOf(diagnosaPerangkatDelegate).kirimTerakhir,
                terminalNama = sessionManager.getTerminalId().ifBlank { null },
                userName = userSesiFooter,
                levelSesi = levelSesiFooter,
                masaAktifSesi = masaAktifSesiFooter,
                appVersion = appVersion,
                compact = true,
                onPilihTenant = bukaPilihTenant
            )
        } else if (!useNavigationRail) {
            // This is keyed on the State object, so a new lambda is built only when a different
            // delegate is passed in.
            val isSelected = remember(selectedItemDelegate) {
                { item: NavigationItem -> isItemSelected(selectedItemDelegate, item) }
            }
            // Without keys, FloatingBottomNav gets the same lambda instance for the whole
            // composition.
            val onItemAction = remember {
                { item: NavigationItem -> handleItemAction(item) }
            }

            FloatingBottomNav(
                items = visibleNavigationItems,
                isSelected = isSelected,
                onItemAction = onItemAction
            )
        }
    }

    @Composable
    private fun sidebarItemIcon(item: NavigationItem) {
        Icon(
            painter = painterResource(item.icon),
            contentDescription = item.title,
            tint = Color.Unspecified,
        )
    }

    @Composable
    private fun sidebarItemLabel(item: NavigationItem) {
        Text(item.title)
    }

    /**
     * Flips the sidebar and persists the new value.
     */
    private fun toggleDesktopSidebar(
        sessionManager: SessionManager,
        sidebarTerluasDelegate: MutableState<Boolean>
    ) {
        setSidebarExpanded(sidebarTerluasDelegate, !isSidebarExpanded(sidebarTerluasDelegate))
        // This reads back after setting, so the stored flag matches the state just applied.
        sessionManager.setDesktopSidebarExpanded(isSidebarExpanded(sidebarTerluasDelegate))
    }
}
