/*
 * Hosts the app's main shell as a Voyager Screen: Content only forwards to ContentWithTheme, which
 * gathers the state the shell works from. That state comes from the outer navigator, a nested
 * navigator whose stack starts at MenuScreen, and flows from ThemeManager, subNavigatorModel,
 * infoModel, apiConfig, syncEngine and asistenModel. Local remembered state covers dialogs, tenant
 * switching, tenant downloads and warning counters. The top screen of the nested navigator decides
 * which NavigationItem counts as selected.
 */
package snr.keikopos.feature

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import cafe.adriel.voyager.navigator.rememberNavigator
import snr.keikopos.feature.tenant.TenantPilihan
import snr.keikopos.global.ResponsiveProfile
import snr.keikopos.global.ToastLevel
import snr.keikopos.services.DiagnosaPerangkat

// Diagnosa disimpan di app-scope.
private var diagnosaTunggal: DiagnosaPerangkat? = null

class MainScreen : Screen {

    @Composable
    override fun Content() {
        ContentWithTheme()
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun ContentWithTheme() {
        val profile    by rememberUpdatedState(LocalResponsiveProfile.current)
        val navigator  = LocalNavigator.currentOrThrow
        // Until the theme flow emits, the first frames are composed as if dark mode is off.
        val isDarkMode by ThemeManager.darkTheme.collectAsState(initial = false)

        // This navigator is separate from the outer one above, and its stack starts with
        // MenuScreen; currentItem is the top of this nested stack.
        val subNavigator    = rememberNavigator(MenuScreen())
        val currentScreen   = subNavigator.currentItem

        val subScreenOpen   by subNavigatorModel.isSubScreenOpen.collectAsState(initial = false)
        val infoBarisStatus by infoModel.infoBaris.collectAsState()
        var lokasiCount     by remember { mutableIntStateOf(0) }

        // Both API values start as null until their flows emit, so readers must handle the
        // not-yet-loaded case.
        val baseUrl         by apiConfig.baseUrl.collectAsState(initial = null)
        val terminalIdLokal by apiConfig.getNamaLokasi().collectAsState(initial = null)
        // Both null and blank names count as invalid, so null or "  " gives false and only a
        // non-blank name gives true.
        val terminalIdValid by rememberUpdatedState(!terminalIdLokal.isNullOrBlank())
        val coroutineScope  = rememberCoroutineScope()

        // The top screen's type picks the highlighted item, so KasirScreen on top yields KASIR.
        // Any unlisted screen type falls back to MENU_UTAMA, as MenuScreen does.
        val selectedItem by rememberUpdatedState(
            when (currentScreen) {
                is MenuScreen       -> NavigationItem.MENU_UTAMA
                is KasirScreen      -> NavigationItem.KASIR
                is StokOpnameScreen -> NavigationItem.STOK_OPNAME
                is MenuProdukScreen -> NavigationItem.PRODUK
                is RiwayatScreen    -> NavigationItem.TRANSAKSI_HARI_INI
                is DashboardScreen  -> NavigationItem.REKAPITULASI
                else -> NavigationItem.MENU_UTAMA
            }
        )

        val layerUi = PlatformDialogLayer.rememberLayerUi()

        var isLightMode   by remember { mutableStateOf<Boolean?>(null) }
        var isThemeLoaded by remember { mutableStateOf(false) }

        // The initial value is read from profile once; remember has no key, so later profile
        // changes do not reset it.
        var sidebarTerluas by remember { mutableStateOf(profile != ResponsiveProfile.MIN) }
        var isExpanded     by remember { mutableStateOf(true) }
        var userId         by remember { mutableStateOf("") }
        var userName       by remember { mutableStateOf("") }

        var showTerminalIdDialog    by remember { mutableStateOf(false) }
        var conflictMessage         by remember { mutableStateOf("") }
        var newTerminalIdInput      by remember { mutableStateOf("") }

        var toastLevel              by remember { mutableStateOf(ToastLevel.INFO) }
        var showDeviceLimitDialog   by remember { mutableStateOf(false) }
        var deviceLimitMessage      by remember { mutableStateOf("") }

        val isSyncing     by syncEngine.isSyncing.collectAsState()
        val unsyncedCount by syncEngine.unsyncedCount.collectAsState()

        // The first composition builds DiagnosaPerangkat(null, true, 9f) and stores it in
        // diagnosaTunggal. Later compositions of any MainScreen start from that same instance.
        var diagnosaPerangkat by remember { mutableStateOf(diagnosaTunggal ?: DiagnosaPerangkat(null, true, 9f).also { diagnosaTunggal = it }) }
        var showSmallWarning by remember { mutableStateOf(false) }
        var showHelp         by remember { mutableStateOf(false) }
        var locationLabel    by remember { mutableStateOf("...") }

        var tampilkanPilihTenant by remember { mutableStateOf(false) }
        var daftarTenant         by remember { mutableStateOf<List<TenantPilihan>>(emptyList()) }
        var sedangPindahTenant   by remember { mutableStateOf<String?>(null) }
        var galatPindahTenant    by remember { mutableStateOf<String?>(null) }
        var progresPindahTenant  by remember { mutableStateOf<String?>(null) }

        var unduhTenantEmail  by remember { mutableStateOf<String?>(null) }
        // The type allows null, but the progress starts at 0f rather than null.
        var unduhTenantPersen by remember { mutableStateOf<Float?>(0f) }
        var galatUnduhTenant  by remember { mutableStateOf<String?>(null) }

        val mintaBantuan by asistenModel.mintaBantuan.collectAsState()

        // The three warning counters start at zero on each new composition.
        var warnBarang    by remember { mutableIntStateOf(0) }
        var warnTransaksi by remember { mutableIntStateOf(0) }
        var warnLokasi    by remember { mutableIntStateOf(0) }
    }
}
