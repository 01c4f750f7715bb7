/*
 * Builds the app's main shell after login, with the header, the footer or status bar, and the
 * navigation that switches between the main sections. ContentWithTheme reads the session and
 * starts effects for the session check, the company name refresh, the terminal and device checks,
 * the capacity and license checks, and sync and diagnostics. It holds the results in remembered
 * states and hands them to HomeContent. HomeContent works out the layout flags from the window
 * size and the responsive profile, builds the sidebar groups, and passes everything to
 * MainShellContent. MainShellContent draws the dialogs and fills the Scaffold's top bar, bottom
 * bar and content slots. Section changes go through AppState.selectedNavigationItem, and document
 * tabs go through DocTabs, so most handlers here only write to those shared objects.
 */
package snr.keikopos.feature

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.painterResource
import snr.keikopos.platform.BuildKonfig
import snr.keikopos.LocalThemeState
import snr.keikopos.LocalThemeUpdater
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.help.HelpRequest
import snr.keikopos.feature.help.HelpScreen
import snr.keikopos.feature.laporan.LaporanSectionVisibility
import snr.keikopos.feature.produksi.ProductionLabels
import snr.keikopos.feature.sections.DashboardSection
import snr.keikopos.feature.sections.HomeSection
import snr.keikopos.feature.sections.LaporanSection
import snr.keikopos.feature.sections.MasterDataSection
import snr.keikopos.feature.sections.MenuRequest
import snr.keikopos.feature.sections.ToolsSection
import snr.keikopos.feature.sections.TransaksiSection
import snr.keikopos.feature.sections.home_android.EntriSidebar
import snr.keikopos.feature.sections.home_android.KonteksMenu
import snr.keikopos.feature.sections.home_android.LAPORAN_SIDEBAR
import snr.keikopos.feature.sections.home_android.entriLaporanDariGrup
import snr.keikopos.feature.sections.home_android.entriLaporanSidebar
import snr.keikopos.feature.sections.home_android.entriSidebarKatalog
import snr.keikopos.feature.sections.home_android.laporanGrupTerlihat
import snr.keikopos.feature.sections.home_android.petaEntriSidebar
import snr.keikopos.feature.sections.home_android.warnaBagian
import snr.keikopos.feature.sections.home_desktop.PaletPencarianPintar
import snr.keikopos.feature.sections.home_desktop.TombolCariBilahAtas
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.tenant.DialogPilihTenant
import snr.keikopos.feature.tenant.PindahTenant
import snr.keikopos.feature.tenant.TenantPilihan
import snr.keikopos.getPlatform
import snr.keikopos.global.AppState
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonTopBarGradient
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.DialogType
import snr.keikopos.global.HelpAssistantFloating
import snr.keikopos.global.KeikoLogo
import snr.keikopos.global.ResponsiveProfile
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.desktop.DesktopDocTabBar
import snr.keikopos.global.desktop.DesktopDocTabItem
import snr.keikopos.global.desktop.DesktopMenuBar
import snr.keikopos.global.desktop.DesktopSidebar
import snr.keikopos.global.desktop.DesktopSidebarGroup
import snr.keikopos.global.desktop.DesktopSidebarItem
import snr.keikopos.global.desktop.DesktopStatus
import snr.keikopos.global.desktop.DesktopStatusBar
import snr.keikopos.global.desktop.PencarianPintar
import snr.keikopos.global.desktop.SidebarGroup
import snr.keikopos.global.desktop.lapisanKontenFluent
import snr.keikopos.global.formatDateStringRegional
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.services.DiagnosaPerangkat
import snr.keikopos.theme.isianTegas
import snr.keikopos.util.BackHandler
import snr.sollero.feature.master.PerusahaanFullScreenBinding
import snr.sollero.feature.tabs.DocTabContent
import snr.sollero.feature.tabs.DocTabStrip
import sollero.composeapp.generated.resources.QRIS
import sollero.composeapp.generated.resources.Res

/**
 * The screen that the navigator shows after login. It has no constructor state, so every value it
 * shows comes from SessionManager, AppState, DocTabs and the request holders it reads during
 * composition.
 */
class MainScreen : Screen {

    /**
     * Companion members are shared by every MainScreen instance and live as long as the class
     * stays loaded, so the flag is reset only when the process starts again.
     */
    companion object {
        // Mencegah muncul berkali-kali dalam 1 kali buka aplikasi
        internal var smallWarningShownOnce = false
    }

    /**
     * The navigator calls this entry point; it hands all the work to ContentWithTheme.
     */
    @Composable
    override fun Content() {
        ContentWithTheme()
    }

    /**
     * Reads the session, starts the background effects, keeps their results in remembered states,
     * and passes them all to HomeContent inside a BoxWithConstraints so the layout can depend on
     * the window size. Every effect is keyed so that it runs again only when its inputs change.
     */
    @Composable
    fun ContentWithTheme() {
        // currentOrThrow fails at once if this screen is composed outside a navigator, since the
        // session check and the menu requests both need one.
        val navigator = LocalNavigator.currentOrThrow
        
        // --- CEK STATUS SESI ---
        val platformName = getPlatform().name.lowercase()
        // The platform name is lowercased first, so a name such as "Java 17" or "Desktop" counts
        // as desktop, while an Android name does not.
        val isDesktop = platformName.contains("desktop") || platformName.contains("java")
        val session = SessionManager.getInstance()
        // This scope is tied to this composition, so the tenant switch, tenant download, license
        // check and terminal ID jobs started from it are cancelled when the screen leaves
        // composition.
        val coroutineScope = rememberCoroutineScope()

        // The effect runs again whenever any of these five session values differs at
        // recomposition, so losing the license data, the user or the rights leads checkSession to
        // the right login screen.
        androidx.compose.runtime.LaunchedEffect(
            session.id, session.userId, session.currentHakAkses, session.muType, session.muExpired
        ) {
            checkSession(session, navigator = navigator)
        }

        val currentHakAkses = session.currentHakAkses
        // The section list is computed again only when the rights object changes. With null rights
        // every section that needs a permission is hidden, which leaves Home and Tools.
        val filteredItems = remember(currentHakAkses) {
            NavigationItem.entries.filter { item ->
                when (item) {
                    NavigationItem.Home -> true
                    // Dashboard is never in the navigation list. It can still be reached through
                    // the Home and Laporan section callbacks, and then the Laporan item is shown
                    // as selected instead.
                    NavigationItem.Dashboard -> false
                    // Master data appears if the rights grant at least one of these 13 menu codes.
                    // For example, rights that allow only "Lokasi" are enough to show the section.
                    NavigationItem.MasterData -> currentHakAkses?.let { hak ->
                        listOf("Barang","Jenis","Customer","Supplier","Users","Akses","EDC","Biaya","Perusahaan","Lokasi","PpobHarga","CoA","Rekanan").any { menu ->
                            snr.keikopos.db.entities.hasPermission(hak, menu)
                        }
                    } ?: false
                    // Transactions appear for any one of these 15 codes. "SPK" is also in the
                    // report list, so a user whose only right is SPK sees both Transaksi and
                    // Laporan.
                    NavigationItem.Transaksi -> currentHakAkses?.let { hak ->
                        listOf("Penjualan","Pembelian","ByOperasional","KasKeluar","KasMasuk","ReturJual","ReturBeli","Piutang","Hutang","Penggunaan","Penyesuaian","UangMukaSupplier","Expedisi","BilyetGiro","SPK").any { menu ->
                            snr.keikopos.db.entities.hasPermission(hak, menu)
                        }
                    } ?: false
                    NavigationItem.Tools -> true  // Tools menu selalu tampil
                    // Reports appear for any one of these 12 codes, including the cashier recap
                    // code, which does not start with "L".
                    NavigationItem.Laporan -> currentHakAkses?.let { hak ->
                        listOf("LPenjualan","LPembelian","LPiutang","LHutang","LReturJual","LReturBeli","LPenyesuaian","LCustomer","LSupplier","LStock","LaporanRekapKasir","SPK").any { menu ->
                            snr.keikopos.db.entities.hasPermission(hak, menu)
                        }
                    } ?: false
                }
            }
        }

        // --- HANDLE GESTURE BACK ---
        val currentItem by AppState.selectedNavigationItemState
        
        // The handler is active only outside Home, so back on Home is left to the platform, and on
        // any other section back returns to Home instead of leaving the screen.
        BackHandler(enabled = currentItem != NavigationItem.Home) {
            // Jika sedang di sub-menu, kembali ke Home saat tombol/gesture back ditekan
            AppState.selectedNavigationItem = NavigationItem.Home
        }
        
        // --- REFRESH DATA PERUSAHAAN ---
        // Refresh nama perusahaan setiap kali id perusahaan berubah
        val currentPerusahaan = session.currentPerusahaan
        // The keys are the company id and whether its name is blank. After a successful fetch the
        // name is filled in, the second key turns false, and the effect restarts but skips the
        // fetch, so it does not loop. If the fetched name is still blank the keys stay the same,
        // and nothing is retried until the id changes.
        androidx.compose.runtime.LaunchedEffect(currentPerusahaan?.id, currentPerusahaan?.naPer.isNullOrBlank()) {
            if (currentPerusahaan != null && currentPerusahaan.naPer.isNullOrBlank()) {
                // The nested coroutineScope waits for the launched fetch, so when the keys change
                // and the effect is cancelled, the fetch in progress is cancelled with it.
                kotlinx.coroutines.coroutineScope {
                    launch {
                        println("?? Fetching company data for id: ${currentPerusahaan.id}")
                        val perusahaanRepo = snr.keikopos.db.RepositoryHelper.perusahaanRepository
                        // The repository returns a Result. A success carrying null leaves the
                        // session alone, and a failure is only logged, so the title keeps its
                        // fallback text.
                        val result = perusahaanRepo.getPerusahaanById(currentPerusahaan.id)
                        result.onSuccess { freshPerusahaan ->
                            if (freshPerusahaan != null) {
                                println("? Company data updated: ${freshPerusahaan.naPer}")
                                session.saveCurrentPerusahaan(freshPerusahaan)
                            }
                        }.onFailure { err ->
                            println("?? Failed to fetch company data: ${err.message}")
                        }
                    }
                }
            }
        }
        
        // After a restart the session holds no company: the one stored under the session's id is read again.
        androidx.compose.runtime.LaunchedEffect(Unit) { muatUlangNamaPerusahaan(currentPerusahaan, session) }

        // This runs only for logging, once per distinct company object, which makes it easy to see
        // in the console when the session swaps the company.
        androidx.compose.runtime.LaunchedEffect(currentPerusahaan) {
            if (currentPerusahaan != null) {
                println("?? [MainScreen] currentPerusahaan changed: id=${currentPerusahaan.id}, span=${currentPerusahaan.span}, naPer=${currentPerusahaan.naPer}")
            } else {
                println("?? [MainScreen] currentPerusahaan is NULL!")
            }
        }
        
        // Falls back to "SolleRo" when the company is null or its name is blank.
        val companyName = currentPerusahaan?.naPer?.takeIf { it.isNotBlank() } ?: "SolleRo"

        // The same text is passed on as the company name for the desktop and tablet status bars.
        val title = companyName

        // Both values are captured only at first composition, so a later change to session.userId
        // or userName is not shown in the footer until this screen is composed again.
        val userIdState = remember { mutableStateOf(session.userId ?: "") }
        val userNameState = remember { mutableStateOf(session.userName ?: "") }
        
        // These three states belong to the terminal ID conflict dialog. checkBoundedDevice fills
        // the message and raises the flag, and the dialog in HomeContent edits the input and
        // lowers the flag.
        var showTerminalIdDialog = remember { mutableStateOf(false) }
        var conflictMessage = remember { mutableStateOf("") }
        var newTerminalIdInput = remember { mutableStateOf("") }

        // Snackbar untuk feedback
        val snackbarHostState = remember { SnackbarHostState() }
        // One level is shared by every snackbar on this screen. The custom snackbar reads it when
        // it is drawn, so whoever sets it last decides the colour of the message on screen.
        var snackbarLevel = remember { mutableStateOf(ToastLevel.Danger) }

        // Device limit states
        var showDeviceLimitDialog = remember { mutableStateOf(false) }
        // The device limit message and its flag are filled by checkBoundedDevice. The dialog that
        // shows them can be closed only with its button.
        var deviceLimitMessage = remember { mutableStateOf("") }

        // Cek terminal ID setiap perubahan deviceId
        val deviceId = session.deviceId
        // The bound device check runs again whenever the session's device id changes. It may raise
        // either the terminal conflict dialog or the device limit dialog through the states passed
        // in.
        androidx.compose.runtime.LaunchedEffect(deviceId) {
            checkBoundedDevice(session, conflictMessage, newTerminalIdInput, showTerminalIdDialog, deviceLimitMessage, showDeviceLimitDialog)
        }

        // Background Sync - Observe sync status untuk UI
        val isSyncing = BackgroundSyncManager.isSyncing.collectAsState()
        // Koleksi ulang seiring switch DB agar jumlah belum-sinkron mengikuti DB aktif.
        val dbSwitcherEpoch = AppState.dbSwitcherEpoch
        // The flow is chosen again on every database switch. When no sync repository exists, an
        // empty flow is used, so collecting it keeps the initial value of 0 and the pending badges
        // stay hidden.
        val unsyncedCountFlow = androidx.compose.runtime.remember(dbSwitcherEpoch) {
            RepositoryHelper.syncRepositoryAda()?.unsyncedCountFlow
                ?: emptyFlow()
        }
        val unsyncedCount = unsyncedCountFlow.collectAsState(initial = 0)

        // Status koneksi & sumber data untuk ditampilkan di footer MainScreen
        // Status koneksi dibaca langsung dari SessionManager:
        //  - operationMode kosong dianggap STAND_ALONE; selain CLOUD_VPS -> "lokal"
        //  - Cloud (CLOUD_VPS)                                            -> "cloud"
        val modeKoneksiSekarang = session.operationMode.ifBlank { "STAND_ALONE" }
        val sumberDataStatus = when (modeKoneksiSekarang) {
            "CLOUD_VPS" -> "cloud"
            else -> "lokal"
        }
        // Device diagnostics are kept in one state object that the footer reads. The effect below
        // restarts the monitor on a database switch, a change of connection mode, or any change in
        // the pending count.
        val diagnosaPerangkat = androidx.compose.runtime.remember { mutableStateOf(DiagnosaPerangkat()) }
        androidx.compose.runtime.LaunchedEffect(AppState.dbSwitcherEpoch, modeKoneksiSekarang, unsyncedCount.value) {
            pantauDiagnosaPerangkat(modeKoneksiSekarang, diagnosaPerangkat)
        }
        val appVersion = BuildKonfig.APP_VERSION
        // Kode lokasi "TK" ditampilkan sebagai "Toko".
        val initialLokasiLabel = session.lokasi.takeIf { it == "TK" }?.let { "Toko" } ?: session.lokasi
        // The label is worked out once. For example, lokasi "TK" shows as "Toko", and any other
        // code such as "GD" shows unchanged. It is not updated if the session's location changes
        // later.
        val lokasiLabel = remember { mutableStateOf(initialLokasiLabel) }

        // "id - nama" bila keduanya terisi; selain itu yang terisi saja
        val userSesi = (if (userIdState.value.isNotBlank() && userNameState.value.isNotBlank()) "${userIdState.value} - ${userNameState.value}"
            else userNameState.value.ifBlank { userIdState.value })
            .takeIf { it.isNotBlank() }
        val levelSesi = session.level?.takeIf { it.isNotBlank() }
        // The expiry date is formatted for the region and the license type is added in brackets
        // when present, so type "PRO" gives the formatted date followed by " (PRO)". A blank
        // expiry leaves the value null, and the footer then shows an empty string.
        var masaAktifSesi = session.muExpired
            ?.takeIf { it.isNotBlank() }
            ?.let { formatDateStringRegional(it) + (session.muType?.takeIf { t -> t.isNotBlank() }?.let { " ($it)" } ?: "") }

        // --- PERINGATAN KAPASITAS KECIL ---
        val showSmallWarning = remember { mutableStateOf(false) }
        // The three counts are filled in by cekPeringatanTipeKecil and read only when the small
        // plan dialog is shown, so they have to be set before showSmallWarning is raised.
        val warningBarang = remember { mutableIntStateOf(0) }
        val warningTransaksi = remember { mutableIntStateOf(0) }
        val warningLokasi = remember { mutableIntStateOf(0) }
        // Capacity warnings are recounted when the license type changes; once shown, the check
        // itself stops raising the warning again.
        androidx.compose.runtime.LaunchedEffect(session.muType) {
            cekPeringatanTipeKecil(session,warningBarang,warningLokasi,warningTransaksi,showSmallWarning)
        }

        // Pengecekan masa berlaku lisensi
        val showLicenseExpiryWarning = remember { mutableStateOf(false) }
        // Days left until the license expires, as set by the warning check. A value below 1 turns
        // the dialog into the expired, critical form.
        val expiredDaysCount = remember { mutableIntStateOf(0) }
        // Guard flag for checkLicenseExpiry, which ends early while it is true so that repeated
        // taps on OK start only one server check.
        val isCheckingLicense = remember { mutableStateOf(false) }
        // Runs once per composition of this screen. It reads the user's rights again from the
        // local database, so a level that was changed or removed takes effect without a new login.
        androidx.compose.runtime.LaunchedEffect(Unit) {
            securityCheck(session)
        }
        androidx.compose.runtime.LaunchedEffect(Unit) {
            // Runs once, separately from the security check, so a slow license refresh does not
            // hold up the rights check. If it changes muExpired, the effect keyed on muExpired
            // below runs the warning check again.
            refreshLicenseExpiry(session)
        }
        // The expiry warning is checked again each time the stored expiry changes. The check
        // receives the navigator, so it can also move the user off this screen.
        androidx.compose.runtime.LaunchedEffect(session.muExpired) {
            checkLicenseExpiryWarning(session, navigator, expiredDaysCount, showLicenseExpiryWarning)
        }

        val showHelp = remember { mutableStateOf(false) }
        // --- PINDAH TENANT ANTAR DATABASE ---
        val tampilkanPilihTenant = remember { mutableStateOf(false) }
        val daftarTenant = remember { mutableStateOf(listOf<PindahTenant.TenantInfo>()) }
        val sedangPindahTenant = remember { mutableStateOf<String?>(null) }
        val galatPindahTenant = remember { mutableStateOf<String?>(null) }
        // Progres pindah tenant (null = tak sedang proses)
        val progresPindahTenant = remember { mutableStateOf<String?>(null) }
        // Unduh data tenant
        val unduhTenantEmail = remember { mutableStateOf<String?>(null) }
        val unduhTenantPersen = remember { mutableStateOf<Float?>(null) }
        val galatUnduhTenant = remember { mutableStateOf<String?>(null) }
        // The lambda is remembered so the footer always receives the same instance. Each call
        // reloads the tenant list and clears the previous switch error before the dialog opens.
        val bukaPilihTenant = remember {
            {
                daftarTenant.value = PindahTenant.daftar()
                galatPindahTenant.value = null
                tampilkanPilihTenant.value = true
            }
        }
        // The dialog shows the download error in preference to the switch error. Picking a tenant
        // and confirming a download each start a coroutine in the screen scope and report back
        // through these states.
        if (tampilkanPilihTenant.value) {
            DialogPilihTenant(
                tenant = daftarTenant.value,
                sedangPindah = sedangPindahTenant.value,
                galat = galatUnduhTenant.value ?: galatPindahTenant.value,
                onPilih = { baru -> coroutineScope.pilihTenant(sedangPindahTenant, galatPindahTenant, progresPindahTenant, tampilkanPilihTenant, baru) },
                onTutup = { tampilkanPilihTenant.value = false },
                onMuatUlangDaftar = { daftarTenant.value = PindahTenant.daftar() },
                progres = progresPindahTenant.value,
                unduhEmail = unduhTenantEmail.value,
                unduhPersen = unduhTenantPersen.value,
                onUnduhKonfirmasi = { email -> coroutineScope.unduhTenant(unduhTenantEmail, unduhTenantPersen, galatUnduhTenant, daftarTenant, email) }
            )
        }

        // A screen asked for by a menu opens over this one.
        val layarDiminta = MenuRequest.layarState.value
        // The requested screen is pushed and the request is cleared straight away. The cleared key
        // restarts the effect with null, which does nothing, so the same screen is not pushed
        // twice.
        androidx.compose.runtime.LaunchedEffect(layarDiminta) {
            layarDiminta?.let { navigator.push(it); MenuRequest.layarState.value = null }
        }

        // --- LISTENER PERMINTAAN BANTUAN ---

        val helpSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // A help request only opens the sheet here. Both close paths, the sheet's dismiss and the
        // help screen's back action, call HelpRequest.tutup so the request is reset.
        val mintaBantuan by HelpRequest.mintaState
        androidx.compose.runtime.LaunchedEffect(mintaBantuan) {
            if (mintaBantuan) {
                showHelp.value = true
            }
        }

        // BoxWithConstraints gives HomeContent the maxWidth and maxHeight it needs to tell
        // landscape from portrait.
        BoxWithConstraints {
            HomeContent(
                isDesktop = isDesktop,
                hak = currentHakAkses ?: return@BoxWithConstraints,
                sessionManager = session,
                visibleNavigationItems = filteredItems,
                isSyncing = isSyncing,
                scope = coroutineScope,
                showTerminalIdDialog = showTerminalIdDialog,
                newTerminalIdInput = newTerminalIdInput,
                snackbarHostState = snackbarHostState,
                toastLevel = snackbarLevel,
                conflictMessage = conflictMessage,
                showDeviceLimitDialog = showDeviceLimitDialog,
                deviceLimitMessage = deviceLimitMessage,
                navigator = navigator,
                helpSheetState = helpSheetState,
                showSmallWarning = showSmallWarning,
                warnBarang = warningBarang,
                warnTransaksi = warningTransaksi,
                warnLokasi = warningLokasi,
                showLicenseExpiryWarning = showLicenseExpiryWarning,
                licenseExpiryDays = expiredDaysCount,
                licenseCekBerjalan = isCheckingLicense,
                showHelp = showHelp,
                unsyncedCount = unsyncedCount,
                perusahaanName = title,
                modeKoneksiSekarang = modeKoneksiSekarang,
                sumberDataStatus = sumberDataStatus,
                userSesiFooter = userSesi.orEmpty(),
                levelSesiFooter = levelSesi.orEmpty(),
                masaAktifSesiFooter = masaAktifSesi.orEmpty(),
                appVersion = appVersion,
                bukaPilihTenant = bukaPilihTenant,
                selectedItem = AppState.selectedNavigationItemState,
                locationLabel = lokasiLabel,

                diagnosaPerangkat = diagnosaPerangkat
            )
        }
    }

    // Starts a license check unless one is already running; without an email the warning is hidden.
    private fun checkLicenseExpiry(
        scope: CoroutineScope,
        sessionManager: SessionManager,
        snackbarHostState: SnackbarHostState,
        licenseCekBerjalan: MutableState<Boolean>,
        showLicenseExpiryWarning: MutableState<Boolean>,
        licenseExpiryDays: MutableIntState
    ) {
        // Ends early while a check is running, so a second tap on OK while the dialog is still
        // open does not start a second server request.
        if (licenseCekBerjalan.value) return

        val email = sessionManager.muEmail
        // Without a license email a server check is not possible, so the warning is simply hidden
        // and the guard flag stays false.
        if (email.isNullOrBlank()) {
            showLicenseExpiryWarning.value = false
            return
        }

        // The guard is set before the coroutine starts, so a tap that arrives before the launched
        // job begins is still ignored. The server check receives the same flag through its
        // licenseCekBerjalan parameter.
        licenseCekBerjalan.value = true
        scope.launch {
            checkLicenseFromServer(
                email = email,
                sessionManager = sessionManager,
                snackbarHostState = snackbarHostState,
                showLicenseExpiryWarning = showLicenseExpiryWarning,
                licenseExpiryDays = licenseExpiryDays,
                licenseCekBerjalan = licenseCekBerjalan
            )
        }
    }

    /**
     * Body of the license dialog. The remaining days are read from the shared state when this is
     * drawn, and the bank details, account number and QRIS image are fixed content.
     */
    @Composable
    private fun licenseExpiryContent(licenseExpiryDays: MutableIntState) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Masa aktif aplikasi Anda tersisa ${licenseExpiryDays.intValue} hari lagi.",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                text = "Silakan segera transfer ke rekening berikut untuk perpanjangan:",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )

            // The box fill is passed through isianTegas, so the transfer details stand out from
            // the dialog surface in both themes.
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = MaterialTheme.colorScheme.surfaceVariant.isianTegas(),
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text("BCA (Bank Central Asia)", fontWeight = FontWeight.Bold, fontSize = 18.sp)
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        "0000-000-000",
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text("a.n. NAMA PEMILIK REKENING")
                }
            }

            Text(
                text = "Atau scan QRIS:",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                // The QRIS image is a bundled compose resource, shown at a fixed 150dp with
                // rounded corners, so it looks the same size on every screen.
                val qrisPainter = painterResource(Res.drawable.QRIS)
                Image(
                    painter = qrisPainter,
                    contentDescription = "QRIS Payment",
                    modifier = Modifier.size(150.dp).clip(RoundedCornerShape(8.dp))
                )
            }
        }
    }

    /**
     * Fills the help sheet. The back action is remembered, so the help screen receives a stable
     * callback, and it closes both the local flag and the shared help request, the same as
     * dismissing the sheet.
     */
    @Composable
    private fun ColumnScope.helpContent(
        topikBantuan: String,
        showHelp: MutableState<Boolean>,
    ) {
        HelpScreen(
            onBack = remember {
                {
                    showHelp.value = false
                    HelpRequest.tutup()
                }
            },
            topik = topikBantuan
        )
    }


    // Right-hand row of the top bar: sync indicator, pending badge, search,
    // theme toggle, help and logout buttons.
    @Composable
    private fun RowScope.themeRowContent(
        isWideScreen: Boolean,
        shellDesktop: Boolean,
        tampilBarisStatus: Boolean,
        shellDesktopCompactSearch: Boolean,
        sessionManager: SessionManager,
        navigator: Navigator,
        isSyncing: State<Boolean>,
        unsyncedCount: State<Int>,
        showHelp: MutableState<Boolean>
    ) {
        // Slot sync berukuran tetap agar ikon di sebelahnya tidak bergeser saat spinner/teks muncul-hilang.
        val lebarSlotSync = if (isWideScreen) SLOT_SYNC_LEBAR else SLOT_SYNC_KECIL
        // Every action sits in one row, with the sync slot first, so the buttons keep their order
        // on every layout that uses the header actions.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(lebarSlotSync, SLOT_SYNC_TINGGI),
                contentAlignment = Alignment.Center
            ) {
                // While a sync is running, wide screens show the "Syncing…" label next to a small
                // spinner. Other screens show only the spinner, and the fixed slot size keeps the
                // row from shifting either way.
                if (isSyncing.value) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Wide: tampilkan label juga (konten terlihat). Desktop kompak: hanya spinner kecil.
                        if (isWideScreen) {
                            Text(
                                text = "Syncing…",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.primary,
                                maxLines = 1,
                                softWrap = false,
                                overflow = TextOverflow.Ellipsis
                            )
                            Spacer(modifier = Modifier.width(CommonUiDimens.spacingXXs))
                        }
                        CircularProgressIndicator(
                            // Indikator sync di bilah atas: ikuti skala ukuran ikon.
                            modifier = Modifier.size(DesktopMetrics.iconSm),
                            strokeWidth = 2.dp,
                            color = MaterialTheme.colorScheme.primary
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.width(CommonUiDimens.spacingSm))

            // Badge jumlah data lokal yang belum tersinkron; disembunyikan di shell desktop
            // dan saat baris status ditampilkan.
            if (!shellDesktop && !tampilBarisStatus && unsyncedCount.value > 0) {
                BadgeBox(
                    text = "${unsyncedCount.value} Pending",
                    backgroundColor = MaterialTheme.colorScheme.errorContainer,
                    contentColor = MaterialTheme.colorScheme.onErrorContainer
                )
                Spacer(modifier = Modifier.width(6.dp))
            }

            // The search button is added only when the shell puts its search in the top bar,
            // meaning on the desktop shell or when the status row is shown.
            if (shellDesktopCompactSearch) {
                TombolCariBilahAtas()
                Spacer(modifier = Modifier.width(CommonUiDimens.spacingSm))
            }

            // Tombol ganti tema gelap/terang
            val isDarkTheme = LocalThemeState.current
            val updateTheme = LocalThemeUpdater.current

            CustomIconButton(
                icon = if (isDarkTheme) Icons.Default.LightMode else Icons.Default.DarkMode,
                contentDescription = if (isDarkTheme) "Tema terang" else "Tema gelap",
                onClick = { updateTheme(!isDarkTheme) },
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                tooltipText = if (isDarkTheme) "Ganti ke tema terang" else "Ganti ke tema gelap"
            )

            CustomIconButton(
                icon = Icons.AutoMirrored.Filled.HelpOutline,
                contentDescription = "Bantuan",
                onClick = { showHelp.value = true },
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                tooltipText = "Buka Halaman Bantuan Aplikasi"
            )

            // Logout clears the user, the token and the remembered credentials, and it clears the
            // rights last. The license data and the company stay in the session, so the user lands
            // on the user login rather than the license login. The phone landscape strip in
            // scaffoldContent repeats this same sequence, so the two have to be changed together.
            CustomIconButton(
                icon = Icons.AutoMirrored.Filled.Logout,
                contentDescription = "Logout",
                onClick = {
                    sessionManager.userId = null
                    sessionManager.userName = null
                    sessionManager.level = null
                    sessionManager.keikoToken = null
                    sessionManager.rememberedUserName = null
                    sessionManager.rememberedPassword = null
                    sessionManager.rememberMeUser = false
                    sessionManager.currentHakAkses = null
                    DocTabs.reset() // Keamanan: Sapu bersih tab di layar Login
                    navigator.replaceAll(LoginScreen(sessionManager.id))
                },
                tint = MaterialTheme.colorScheme.error,
                tooltipText = "Keluar dari sesi pengguna saat ini"
            )
        }
    }


    /**
     * Chooses the top bar for the current shell. The desktop shell gets a menu bar with an
     * optional document tab bar. On Android there is no bar in the no-header mode, while a sub
     * screen is open, or in phone landscape; tablet landscape gets the compact header, and every
     * other case gets the standard HeaderBar.
     */
    @Composable
    private fun scaffoldTopBar(
        shellDesktop: Boolean,
        tanpaHeaderAndroid: Boolean,
        isPhoneLandscape: Boolean,
        isAndroidTabletLandscape: Boolean,
        isWideScreen: Boolean,
        isLandscape: Boolean,
        headerActions: @Composable RowScope.() -> Unit,
        subScreenOpen: State<Boolean>,
        tampilBarisStatus: Boolean,
        sessionManager: SessionManager,
        headerStandard: Boolean
    ) {
        if (shellDesktop) {
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
            ) {
                // The tab bar appears only when tabs are enabled and at least one is open. Without
                // it the menu bar is told to show its menu-only form.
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
                        onSelect = onDocTabActivate,
                        onClose = onDocTabClose,
                        modifier = Modifier.fillMaxWidth(),
                        splitTabId = if (DocTabs.showingTabs) DocTabs.splitTabId else null,
                        onSplitKanan = onDocTabToggleSplit,
                        onSearch = { PencarianPintar.terbuka = true },
                        showHome = true
                    )
                }
            }
        } else {
            if (tanpaHeaderAndroid) {
                // No top bar in this mode.
            } else if (subScreenOpen.value) {
                // No top bar while a sub screen is open.
            } else if (isPhoneLandscape) {
                // No top bar in phone landscape.
            } else if (isAndroidTabletLandscape) {
                CommonTopBarGradient(
                    modifier = Modifier
                ) {
                    contentWithThemeHeader(
                        tampilBarisStatus = tampilBarisStatus,
                        headerActions = headerActions,
                        sessionManager = sessionManager
                    )
                }
            } else {
                // The fixed 120dp height applies unless the screen is both wide and landscape;
                // HeaderBar uses the same rule for its own TopAppBar.
                val topBarModifier =
                    if (isWideScreen && isLandscape) Modifier else Modifier.height(120.dp)
                CommonTopBarGradient(modifier = topBarModifier) {
                    HeaderBar(isWideScreen, isLandscape, headerActions, headerStandard, tampilBarisStatus, sessionManager)
                }
            }
        }
    }

    /**
     * Laporan also counts as selected while Dashboard is shown, because Dashboard has no item of
     * its own. With Dashboard selected, Laporan returns true and every other item returns false.
     */
    private fun isNavItemSelected(
        selectedItem: State<NavigationItem>,
        item: NavigationItem
    ): Boolean = when {
        item == NavigationItem.Laporan ->
            selectedItem.value == item || selectedItem.value == NavigationItem.Dashboard
        else -> selectedItem.value == item
    }

    /**
     * Selecting a section also moves the document tabs into section browsing when tabs are
     * enabled, so the chosen section replaces the active tab's content in the view.
     */
    private fun onNavItemSelected(item: NavigationItem) {
        AppState.selectedNavigationItem = item
        if (DocTabs.isEnabled) DocTabs.browseSection()
    }


    // Shows the full desktop status bar, the compact status bar, or the floating bottom navigation.
    @Composable
    private fun scaffoldBottomBar(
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
        // The desktop shell shows the full status bar without a terminal name. The compact variant
        // adds system bar padding and shows the terminal id, or nothing when the id is blank.
        if (shellDesktop) {
            DesktopStatusBar(
                perusahaanName = perusahaanName,
                lokasiNama = locationLabelDelegate.value,
                modeKoneksi = modeKoneksiSekarang,
                sumberData = sumberDataStatus,
                statusText = infoBarStatusDelegate.value,
                unsynced = unsyncedCountDelegate.value,
                pendingLocal = diagnosaPerangkatDelegate.value.stokPending,
                peranSesi = diagnosaPerangkatDelegate.value.peran,
                statusBaca = diagnosaPerangkatDelegate.value.baca,
                statusServer = diagnosaPerangkatDelegate.value.server,
                waktuTarikTerakhir = diagnosaPerangkatDelegate.value.tarikTerakhir,
                waktuKirimTerakhir = diagnosaPerangkatDelegate.value.kirimTerakhir,
                terminalNama = null,
                userName = userSesiFooter,
                levelSesi = levelSesiFooter,
                masaAktifSesi = masaAktifSesiFooter,
                appVersion = appVersion,
                compact = false,
                onPilihTenant = bukaPilihTenant
            )
        } else if (tampilBarisStatus) {
            DesktopStatusBar(
                perusahaanName = perusahaanName,
                lokasiNama = locationLabelDelegate.value,
                modeKoneksi = modeKoneksiSekarang,
                sumberData = sumberDataStatus,
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.surface)
                    .navigationBarsPadding(),
                statusText = infoBarStatusDelegate.value,
                unsynced = unsyncedCountDelegate.value,
                pendingLocal = diagnosaPerangkatDelegate.value.stokPending,
                peranSesi = diagnosaPerangkatDelegate.value.peran,
                statusBaca = diagnosaPerangkatDelegate.value.baca,
                statusServer = diagnosaPerangkatDelegate.value.server,
                waktuTarikTerakhir = diagnosaPerangkatDelegate.value.tarikTerakhir,
                waktuKirimTerakhir = diagnosaPerangkatDelegate.value.kirimTerakhir,
                terminalNama = sessionManager.terminalId.ifBlank { null },
                userName = userSesiFooter,
                levelSesi = levelSesiFooter,
                masaAktifSesi = masaAktifSesiFooter,
                appVersion = appVersion,
                compact = true,
                onPilihTenant = bukaPilihTenant
            )
        } else if (!useNavigationRail) {
            // The lambda is keyed on the State object, not its value, and reads the value only
            // when called, so it stays current without being rebuilt on every selection.
            val isSelected = remember(selectedItemDelegate) {
                { item: NavigationItem -> isNavItemSelected(selectedItemDelegate, item) }
            }
            val onItemAction = remember {
                { item: NavigationItem -> onNavItemSelected(item) }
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
        // Each section supplies a drawable resource as its icon, and an unspecified tint keeps the
        // drawable's own colours rather than the rail's.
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
     * The new expanded state is written back to the session, so the desktop sidebar opens with the
     * same width when the screen is shown again.
     */
    private fun toggleDesktopSidebar(
        sessionManager: SessionManager,
        sidebarTerluasDelegate: MutableState<Boolean>
    ) {
        sidebarTerluasDelegate.value = !sidebarTerluasDelegate.value
        sessionManager.desktopSidebarExpanded = sidebarTerluasDelegate.value
    }


    @Composable
    private fun scaffoldContent(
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
        profile: State<ResponsiveProfile>,
        subScreenOpen: State<Boolean>,
        navigator: Navigator,
        isSyncing: State<Boolean>,
        unsyncedCount: State<Int>,
        showHelp: MutableState<Boolean>,
        toastLevel: MutableState<ToastLevel>,
        paddingValues: PaddingValues
    ) {
        // All key handling and overlays hang off this root box, so the search palette, the
        // floating assistant and the snackbar are drawn over the shell's content.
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
                                if (navKey == null) {
                                    false
                                } else {
                                    // Whenever a modifier is held, the active tab first receives
                                    // the navigation key together with its own title, but only if
                                    // the active index points at an open tab. An index out of
                                    // range skips this step.
                                    if (!KeyNavigator.modKosong) {
                                        val tabIndex = DocTabs.activeIndex
                                        if (tabIndex in DocTabs.openTabs.indices) {
                                            val judul = DocTabs.openTabs[tabIndex].title
                                            DocTabs.updateState(navKey, judul)
                                        }
                                    }
                                    // Ctrl opens the destination in a new tab and Shift replaces
                                    // the current one, both titled from the event's shortcut. A
                                    // mapped key pressed with no modifier is still consumed and
                                    // only raises the register prompt flag.
                                    if (KeyNavigator.modCtrl) {
                                        val judulShortcut = event.judulPintasan
                                        DocTabs.openNew(navKey, judulShortcut)
                                    } else if (KeyNavigator.modShift) {
                                        val hbTeksLbl = event.judulPintasan
                                        DocTabs.navigateFresh(navKey, hbTeksLbl)
                                    }
                                    // Kombinasi navigasi terdeteksi: jadikan register sebagai pertanyaan.
                                    NavRegisterPrompt.perluTanya.value = true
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
                // The palette is placed at the top centre of the root box, so it opens over the
                // content and bars instead of pushing them down.
                PaletPencarianPintar(hak, Modifier.align(Alignment.TopCenter))
            }
            // In phone landscape the content pads for both the status bar and the navigation bar,
            // since no top or bottom bar does it. In the no-header Android mode it pads only for
            // the status bar.
            Row(
                Modifier.fillMaxSize().padding(paddingValues).then(
                    if (isPhoneLandscape) Modifier.statusBarsPadding().navigationBarsPadding()
                    else if (tanpaHeaderAndroid) Modifier.statusBarsPadding()
                    else Modifier
                )
            ) {
                if (shellDesktop) {
                    // The expanded flag is read from the session once, when the sidebar first
                    // composes. After that only toggleDesktopSidebar changes it, writing both the
                    // state and the session.
                    val sidebarTerluas = remember { mutableStateOf(sessionManager.desktopSidebarExpanded) }
                    DesktopSidebar(
                        sidebarGroups,
                        title = selectedItem.value.title,
                        expanded = sidebarTerluas.value,
                        onToggleExpanded = { toggleDesktopSidebar(sessionManager, sidebarTerluas) }
                    )
                } else if (useNavigationRail) {
                    // The rail is given zero window insets because the surrounding Scaffold and
                    // Row already deal with the system bars.
                    NavigationRail(
                        modifier = Modifier.fillMaxHeight().padding(start = 12.dp),
                        containerColor = Color.Transparent,
                        header = { },
                        windowInsets = WindowInsets(0, 0, 0, 0)
                    ) {
                        NavRailItems(
                            isWideScreen = isWideScreen,
                            visibleNavigationItems = visibleNavigationItems,
                            selectedItem = selectedItem
                        )
                    }
                }
                Column(
                    Modifier.weight(1f).fillMaxWidth().fillMaxHeight()
                        .then(if (shellDesktop) Modifier.lapisanKontenFluent() else Modifier)
                        .onPreviewKeyEvent(remember { DocTabsKeyEventHandler })
                ) {
                    // This strip is drawn only outside the desktop shell and outside the standard
                    // header, since the desktop shell and HeaderRow each draw their own tab strip.
                    if (DocTabs.isEnabled && !shellDesktop && !headerStandard && DocTabs.openTabs.isNotEmpty()) {
                        DocTabStrip(Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingMd))
                    }
                    Box(Modifier.weight(1f).fillMaxWidth().padding(horizontal = CommonUiDimens.spacingMd)) {
                        DocTabContent(
                            sectionContent = {
                                contentWithThemeBody(
                                    profile = profile,
                                    selectedItem = selectedItem,
                                    sessionManager = sessionManager
                                )
                            }
                        )
                    }
                }
                // In phone landscape there is no top bar, so this 48dp strip on the right takes
                // over the sync state, the pending count, help and logout. It is hidden while a
                // sub screen is open.
                if (isPhoneLandscape && !subScreenOpen.value) {
                    Column(modifier = Modifier.fillMaxHeight().statusBarsPadding().width(48.dp).padding(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        // Status sync ringkas
                        Box(Modifier.size(DesktopMetrics.iconSlot), contentAlignment = Alignment.Center) {
                            if (isSyncing.value) CircularProgressIndicator(
                                Modifier.size(DesktopMetrics.iconSm), color = MaterialTheme.colorScheme.primary, strokeWidth = 2.dp
                            )
                        }
                        if (unsyncedCount.value > 0) {
                            BadgeBox(
                                unsyncedCount.value.toString(),
                                MaterialTheme.colorScheme.errorContainer,
                                MaterialTheme.colorScheme.onErrorContainer
                            )
                        }
                        CustomIconButton(Icons.AutoMirrored.Filled.HelpOutline, { showHelp.value = true }, contentDescription = "Bantuan", tint = MaterialTheme.colorScheme.onSurfaceVariant, tooltipText = "Buka Halaman Bantuan Aplikasi")
                        CustomIconButton(
                            Icons.AutoMirrored.Filled.Logout,
                            {
                                sessionManager.userId = null
                                sessionManager.userName = null
                                sessionManager.level = null
                                sessionManager.keikoToken = null
                                sessionManager.rememberedUserName = null
                                sessionManager.rememberedPassword = null
                                sessionManager.rememberMeUser = false
                                sessionManager.currentHakAkses = null
                                DocTabs.reset()
                                navigator.replaceAll(LoginScreen(sessionManager.id))
                            },
                            contentDescription = "Logout",
                            tint = MaterialTheme.colorScheme.error,
                            tooltipText = "Keluar dari sesi pengguna saat ini"
                        )
                    }
                }
            }
            // The floating assistant and the snackbar host are the last children of the root box,
            // so they are drawn above everything else in it.
            HelpAssistantFloating()
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp),
                snackbar = { data ->
                    contentWithThemeSnackbar(
                        toastLevel = toastLevel,
                        data = data
                    )
                }
            )
        }
    }



  // Main shell: small-plan and license warning dialogs, help sheet, then the scaffold with header, footer and content.
  @Composable
  private fun MainShellContent(
    navigator: Navigator,
    sessionManager: SessionManager,
    scope: CoroutineScope,
    helpSheetState: SheetState,
    isWideScreen: Boolean,
    showSmallWarning: MutableState<Boolean>,
    warnBarang: MutableIntState,
    warnTransaksi: MutableIntState,
    warnLokasi: MutableIntState,
    showLicenseExpiryWarning: MutableState<Boolean>,
    licenseExpiryDays: MutableIntState,
    licenseCekBerjalan: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    showHelp: MutableState<Boolean>,
    shellDesktop: Boolean,
    tampilBarisStatus: Boolean,
    cariDiBilahAtas: Boolean,
    isSyncing: State<Boolean>,
    unsyncedCount: State<Int>,
    tanpaHeaderAndroid: Boolean,
    isPhoneLandscape: Boolean,
    isAndroidTabletLandscape: Boolean,
    isLandscape: Boolean,
    subScreenOpen: State<Boolean>,
    headerStandard: Boolean,
    perusahaanName: String,
    modeKoneksiSekarang: String,
    sumberDataStatus: String,
    userSesiFooter: String,
    levelSesiFooter: String,
    masaAktifSesiFooter: String,
    appVersion: String,
    bukaPilihTenant: () -> Unit,
    useNavigationRail: Boolean,
    visibleNavigationItems: List<NavigationItem>,
    selectedItem: State<NavigationItem>,
    locationLabel: MutableState<String>,
    infoBarisStatus: State<String>,
    diagnosaPerangkat: MutableState<DiagnosaPerangkat>,
    hak: HakAksesEntity,
    sidebarGroups: List<SidebarGroup>,
    profile: State<ResponsiveProfile>,
    toastLevel: MutableState<ToastLevel>
  ) {
    if (showSmallWarning.value) {
      // The counts are read once at this point, so the dialog shows the figures that
      // cekPeringatanTipeKecil stored before raising the flag.
      val b_count = warnBarang.intValue
      val t_count = warnTransaksi.intValue
      val l_count = warnLokasi.intValue
      SmallPlanWarningDialog(
        b_count,
        t_count,
        l_count,
        { showSmallWarning.value = false },
        { dismissWarningAndOpenCompanyScreen(navigator, showSmallWarning) }
      )
    }

    if (showLicenseExpiryWarning.value) {
      // Fewer than one day left counts as expired. For example, 0 or -3 days give the critical
      // "Berakhir" dialog, while 5 days give the warning form.
      val licExpire = licenseExpiryDays.intValue < 1
      // The dialog has no dismiss callback and a single button, and the button starts
      // checkLicenseExpiry instead of just closing. Whether the warning goes away then depends on
      // that check.
      CustomDialog(
        title = if (licExpire) "⚠️ Masa Aktif Berakhir" else "⚠️ Masa Aktif Akan Segera Berakhir",
        onConfirm = {
          checkLicenseExpiry(scope, sessionManager, snackbarHostState, licenseCekBerjalan, showLicenseExpiryWarning, licenseExpiryDays)
        },
        confirmText = "OK",
        buttonCount = 1,
        type = if (licExpire) DialogType.CRITICAL else DialogType.WARNING,
        customContent = { licenseExpiryContent(licenseExpiryDays) }
      )
    }

    if (showHelp.value) {
      // The topic is taken from the request once, when the sheet enters composition, and kept for
      // as long as it stays open. A new topic takes effect only after the sheet is closed and
      // opened again.
      val activeHelpTopic = androidx.compose.runtime.remember { HelpRequest.ambil() }
      CommonResponsiveSheet(
        modifier = Modifier.fillMaxHeight(0.95f),
        desktopTopAlignedOnExpandedTablet = true,
        onDismiss = {
          showHelp.value = false; HelpRequest.tutup()
        },
        sheetState = helpSheetState,
        useDesktopDialog = isWideScreen,
        desktopMaxWidth = 0.6f
      ) {
        helpContent(activeHelpTopic, showHelp)
      }
    }

    // A single header actions lambda serves both the desktop menu bar and the Android headers, so
    // the top bar row stays the same across layouts.
    val headerActions: @Composable (RowScope.() -> Unit) = {
      themeRowContent(isWideScreen, shellDesktop, tampilBarisStatus, cariDiBilahAtas, sessionManager, navigator, isSyncing, unsyncedCount, showHelp)
    }

    // The Scaffold is transparent, so the gradient background shows through, and it has zero
    // insets because each bar and the content row add their own system bar padding.
    Scaffold(
      modifier = Modifier.fillMaxSize(),
      containerColor = Color.Transparent,
      contentWindowInsets = WindowInsets(0, 0, 0, 0),
      topBar = {
        scaffoldTopBar(
          shellDesktop,
          tanpaHeaderAndroid,
          isPhoneLandscape,
          isAndroidTabletLandscape,
          isWideScreen,
          isLandscape,
          headerActions,
          subScreenOpen,
          tampilBarisStatus,
          sessionManager,
          headerStandard
        )
      },
      bottomBar = {
        scaffoldBottomBar(
          shellDesktop,
          perusahaanName,
          modeKoneksiSekarang,
          sumberDataStatus,
          userSesiFooter,
          levelSesiFooter,
          masaAktifSesiFooter,
          appVersion,
          bukaPilihTenant,
          tampilBarisStatus,
          sessionManager,
          useNavigationRail,
          visibleNavigationItems,
          selectedItem,
          locationLabel,
          infoBarisStatus,
          unsyncedCount,
          diagnosaPerangkat
        )
      }
    ) { paddingValues ->
      scaffoldContent(
        cariDiBilahAtas,
        hak,
        isPhoneLandscape,
        tanpaHeaderAndroid,
        snackbarHostState,
        shellDesktop,
        sidebarGroups,
        sessionManager,
        useNavigationRail,
        selectedItem,
        isWideScreen,
        visibleNavigationItems,
        headerStandard,
        profile,
        subScreenOpen,
        navigator,
        isSyncing,
        unsyncedCount,
        showHelp,
        toastLevel,
        paddingValues
      )
    }
  }


    /**
     * Works out the layout flags from the window size and the responsive profile, builds the
     * sidebar groups from the visible sections, rights and report groups, shows the terminal
     * conflict and device limit dialogs, and then draws the shell over the gradient background.
     */
    @Composable
    private fun BoxWithConstraintsScope.HomeContent(
        isDesktop: Boolean,
        hak: HakAksesEntity,
        sessionManager: SessionManager,
        visibleNavigationItems: List<NavigationItem>,
        isSyncing: State<Boolean>,
        scope: CoroutineScope,
        showTerminalIdDialog: MutableState<Boolean>,
        newTerminalIdInput: MutableState<String>,
        snackbarHostState: SnackbarHostState,
        toastLevel: MutableState<ToastLevel>,
        conflictMessage: MutableState<String>,
        showDeviceLimitDialog: MutableState<Boolean>,
        deviceLimitMessage: MutableState<String>,
        navigator: Navigator,
        helpSheetState: SheetState,
        showSmallWarning: MutableState<Boolean>,
        warnBarang: MutableIntState,
        warnTransaksi: MutableIntState,
        warnLokasi: MutableIntState,
        showLicenseExpiryWarning: MutableState<Boolean>,
        licenseExpiryDays: MutableIntState,
        licenseCekBerjalan: MutableState<Boolean>,
        showHelp: MutableState<Boolean>,
        unsyncedCount: State<Int>,
        perusahaanName: String,
        modeKoneksiSekarang: String,
        sumberDataStatus: String,
        userSesiFooter: String,
        levelSesiFooter: String,
        masaAktifSesiFooter: String,
        appVersion: String,
        bukaPilihTenant: () -> Unit,
        selectedItem: State<NavigationItem>,
        locationLabel: MutableState<String>,
        diagnosaPerangkat: MutableState<DiagnosaPerangkat>,
    ) {
        // Landscape bila lebar area melebihi tingginya
        val isLandscape = maxWidth > maxHeight
        val profile = AppState.responsiveProfileState
        // For example, an Android phone in portrait that is not wide and has no sub screen open
        // gets tanpaHeaderAndroid true, no rail, no status row and the floating bottom navigation.
        val isWideScreen = profile.value.isWide()
        val isPhoneLandscape =
            CommonUiDimens.isAndroidPhoneLandscape(maxWidth, maxHeight)
        val isAndroidTabletLandscape =
            profile.value.isAndroid() && profile.value.isTabletLandscape()
        val subScreenOpen = AppState.subScreenOpenState
        val tanpaHeaderAndroid =
            profile.value.isAndroid() && !profile.value.isWide() && !subScreenOpen.value

        // Navigation Rail untuk landscape, desktop, atau layar lebar
        val useNavigationRail = isLandscape || isDesktop || isWideScreen
        val shellDesktop =
            !profile.value.isAndroid() && CommonUiDimens.isDesktopLayoutActive()
        // The compact status row is used on wide non-desktop layouts, but not in phone landscape,
        // which has its own side strip. Either the desktop shell or this row moves search to the
        // top bar.
        val tampilBarisStatus = isWideScreen && !shellDesktop && !isPhoneLandscape
        val cariDiBilahAtas = shellDesktop || tampilBarisStatus

        // True only for the plain top bar branch of scaffoldTopBar. HeaderRow uses it to decide
        // whether to show the document tabs, and the content column uses it to skip its own strip.
        val headerStandard = !shellDesktop && !tanpaHeaderAndroid && !subScreenOpen.value &&
            !isPhoneLandscape && !isAndroidTabletLandscape
        val infoBarisStatus = DesktopStatus.barisState

        // Daftar id entri menu yang terakhir dipakai; elemen pertama = yang paling baru
        val menuTerakhirDiPakai = remember { mutableStateListOf<String>() }
        // The recording lambda is remembered, so every sidebar item gets the same instance.
        val catatMenuTerpakai = remember {
            { item: NavigationItem, idEntri: String ->
                catatMenu(menuTerakhirDiPakai, item, idEntri)
            }
        }
        // Only the first id, the latest one used, is passed on so its sidebar item can be marked
        // as selected.
        val menuTerakhir = menuTerakhirDiPakai.firstOrNull()
        val punyaIzin = { kode: String -> hasPermission(hak, kode) }

        val tipeUsahaSekarang = sessionManager.currentPerusahaan?.tipeUsaha
        // Both checks run once per composition and are not repeated when the active company
        // changes, so the report groups that depend on them keep their first result.
        val adaUnit = remember { LaporanSectionVisibility.adaDataBarangUnit() }
        val adaProduksi = remember { LaporanSectionVisibility.adaDataProduksi() }
        // A company counts as PKP only when the field equals 1; null or any other value counts as
        // non-PKP.
        val pkpSekarang = sessionManager.currentPerusahaan?.pkp == 1
        val labelsLaporan = ProductionLabels.get(tipeUsahaSekarang)

        // The count starts at 1 and is loaded again each time the active company id changes. It
        // goes into the menu context used to build the catalogue entries.
        var lokasiCount by remember { mutableIntStateOf(1) }
        // Jumlah lokasi dimuat ulang setiap perusahaan aktif berganti
        LaunchedEffect(sessionManager.currentPerusahaan?.id) {
            lokasiCount = muatJumlahLokasi()
        }
        val konteksMenu = KonteksMenu(tipeUsahaSekarang, lokasiCount)

        val grupLaporanTerlihat = LAPORAN_SIDEBAR.filter { grup ->
            laporanGrupTerlihat(grup, tipeUsahaSekarang, adaUnit, adaProduksi, pkpSekarang, punyaIzin)
        }
        // Each visible section is mapped to its catalogue entries, so a section hidden by the
        // rights filter contributes no entries to the sidebar or to the id map.
        val entriKatalog = visibleNavigationItems.associateWith { bagian ->
            entriSidebarKatalog(bagian, konteksMenu, punyaIzin, labelsLaporan)
        }
        val entriLaporan = entriLaporanSidebar(konteksMenu, punyaIzin, adaUnit, adaProduksi, pkpSekarang)
        // The map combines the catalogue and report entries by id. Recently used ids that no
        // longer resolve, for example after a rights change, are dropped by mapNotNull below.
        val petaEntri = petaEntriSidebar(entriKatalog.values.flatten() + entriLaporan)

        val warnaTeksUtama = MaterialTheme.colorScheme.onSurface
        val itemSidebar = { entri: EntriSidebar ->
            buatItemSidebar(warnaTeksUtama, menuTerakhir, catatMenuTerpakai, isSyncing, entri)
        }

        // Each visible report group becomes a nested group under Laporan. A group marked as a
        // production group takes its title from the labels for the company's business type.
        val subLaporan = grupLaporanTerlihat.map { grup ->
            DesktopSidebarGroup(
                if (grup.judulProduksi) labelsLaporan.menuProduksi else grup.judul,
                entriLaporanDariGrup(grup, punyaIzin).map { itemSidebar(it) },
                color = warnaBagian(NavigationItem.Laporan),
            )
        }

        // Every visible section becomes one sidebar group. Only Laporan gets the report subgroups
        // as children, and only Home starts expanded.
        val baseSidebarGroups = visibleNavigationItems.map { bagian ->
            val dariKatalog = (entriKatalog[bagian] ?: emptyList()).map { itemSidebar(it) }
            // Bagian tanpa entri katalog tetap tampil sebagai satu item yang membuka bagian itu
            val entriBagian = if (dariKatalog.isEmpty()) {
                listOf(
                    DesktopSidebarItem(
                        bagian.title,
                        ikonBagian(bagian),
                        bagian.icon,
                        onClick = {
                            MenuRequest.bukaBagian(bagian)
                            if (DocTabs.isEnabled) {
                                DocTabs.browseSection()
                            }
                        },
                    )
                )
            } else {
                dariKatalog
            }
            DesktopSidebarGroup(
                bagian.title,
                entriBagian,
                ikonBagian(bagian),
                bagian.icon,
                children = if (bagian == NavigationItem.Laporan) subLaporan else emptyList(),
                color = warnaBagian(bagian),
                initiallyExpanded = bagian == NavigationItem.Home,
            )
        }

        val entriTerakhir = menuTerakhirDiPakai.mapNotNull { petaEntri[it] }.map { itemSidebar(it) }
        // When something has been used, a fixed "Terakhir dipakai" group is placed first, opened,
        // and holds at most the five ids that catatMenu keeps.
        val sidebarGroups = if (entriTerakhir.isEmpty()) {
            baseSidebarGroups
        } else {
            listOf(
                DesktopSidebarGroup(
                    "Terakhir dipakai",
                    entriTerakhir,
                    Icons.Default.History,
                    collapsed = false,
                )
            ) + baseSidebarGroups
        }

        // Handle Dialog Konflik Terminal ID
        if (showTerminalIdDialog.value) {
            // The focus requester is passed to both the dialog and the text field, so the field
            // can take focus when the dialog opens.
            val terminalIdFocusRequester = remember { FocusRequester() }
            val terminalIdValid = remember(newTerminalIdInput.value) {
                // Valid means exactly two uppercase letters or digits after trimming. For example,
                // "1A" and "01" pass, while "A", "1a" and "A-" fail; the input handler below
                // already uppercases typed letters.
                derivedStateOf { newTerminalIdInput.value.trim().matches(Regex("^[A-Z0-9]{2}$")) }
            }
            CustomDialog(
                title = "Terminal ID Bentrok",
                onConfirm = {
                    gantiTerminalId(
                        scope, newTerminalIdInput, terminalIdValid, snackbarHostState, toastLevel,
                        sessionManager, showTerminalIdDialog
                    )
                },
                onDismiss = {
                    showTerminalIdDialog.value = false
                },
                confirmText = "Ganti Terminal ID",
                dismissText = "Batal",
                buttonCount = 2,
                type = DialogType.WARNING,
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                focusRequester = terminalIdFocusRequester,
            ) {
                Column(modifier = Modifier.padding(vertical = 8.dp)) {
                    Text(
                        text = conflictMessage.value,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                    Spacer(Modifier.height(16.dp))
                    // Any change longer than two characters is rejected whole, so pasting "ABC"
                    // leaves the previous value. Accepted text is uppercased, and the text turns
                    // green once it is valid.
                    OutlinedTextField(
                        value = newTerminalIdInput.value,
                        onValueChange = {
                            if (it.length <= 2) newTerminalIdInput.value = it.uppercase()
                        },
                        label = { Text("Masukkan Terminal ID Baru (2 Huruf)", style = MaterialTheme.typography.bodySmall) },
                        placeholder = { Text("Contoh: 01, 1A, AB") },
                        singleLine = true,
                        textStyle = MaterialTheme.typography.bodyMedium.copy(
                            color = if (terminalIdValid.value) Color(0xFF00C853) else MaterialTheme.colorScheme.onSurface
                        ),
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(terminalIdFocusRequester)
                    )
                }
            }
        }

        // Dialog Info Device Limit
        if (showDeviceLimitDialog.value) {
            // Neither back nor a tap outside closes this dialog, so the user has to read the
            // message and confirm with the button.
            CustomDialog(
                title = "Device Limit",
                onConfirm = {
                    showDeviceLimitDialog.value = false
                },
                confirmText = "Mengerti",
                buttonCount = 1,
                type = DialogType.CRITICAL,
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
            ) {
                Column(modifier = Modifier.padding(vertical = 12.dp)) {
                    Text(
                        text = "Batas Perangkat Tercapai",
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.ExtraBold),
                        color = MaterialTheme.colorScheme.error
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = deviceLimitMessage.value,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = "Silakan hapus salah satu perangkat lain di menu audit Data Lisensi / hubungi support TI untuk menambah kuota lisensi.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }

        // The gradient background wraps the whole shell, and the Scaffold and its bars stay
        // transparent so it shows through.
        CommonGradientBackground(Modifier.fillMaxSize()) {
            MainShellContent(
                navigator, sessionManager, scope, helpSheetState, isWideScreen, showSmallWarning,
                warnBarang, warnTransaksi, warnLokasi, showLicenseExpiryWarning, licenseExpiryDays,
                licenseCekBerjalan, snackbarHostState, showHelp, shellDesktop, tampilBarisStatus,
                cariDiBilahAtas, isSyncing, unsyncedCount, tanpaHeaderAndroid, isPhoneLandscape,
                isAndroidTabletLandscape, isLandscape, subScreenOpen, headerStandard, perusahaanName,
                modeKoneksiSekarang, sumberDataStatus, userSesiFooter, levelSesiFooter,
                masaAktifSesiFooter, appVersion, bukaPilihTenant, useNavigationRail,
                visibleNavigationItems, selectedItem, locationLabel, infoBarisStatus, diagnosaPerangkat,
                hak, sidebarGroups, profile, toastLevel
            )
        }
    }


    /** Callback tab dokumen: aktifkan, minta tutup, dan toggle split. */
    private val onDocTabActivate: (String) -> Unit = { id -> DocTabs.activate(id) }
    /**
     * These are stored as fields, so the tab bar receives the same function instances on every
     * recomposition.
     */
    private val onDocTabClose: (String) -> Unit = { id -> DocTabs.requestClose(id) }
    private val onDocTabToggleSplit: (String) -> Unit = { id -> DocTabs.toggleSplit(id) }

    /** Header: badge MU/expired (kiri) + aksi header (kanan). */
    @Composable
    private fun contentWithThemeHeader(
        tampilBarisStatus: Boolean,
        headerActions: @Composable RowScope.() -> Unit,
        sessionManager: SessionManager
    ) {
        // Used only for the Android tablet landscape top bar. It pads for the status bar itself,
        // because the Scaffold passes no insets.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = CommonUiDimens.spacingMd, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Badge MU/expired hanya tampil bila baris status tidak ditampilkan
            if (!tampilBarisStatus) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Each badge appears only when its session value is not blank, and the expiry
                    // is formatted for the region, so an empty license field leaves no empty
                    // badge.
                    sessionManager.muType?.takeIf { it.isNotBlank() }?.let {
                        Spacer(modifier = Modifier.width(8.dp))
                        BadgeBox(it, MaterialTheme.colorScheme.secondary, MaterialTheme.colorScheme.onSurface)
                    }
                    sessionManager.muExpired?.takeIf { it.isNotBlank() }?.let {
                        Spacer(modifier = Modifier.width(4.dp))
                        BadgeBox(formatDateStringRegional(it), MaterialTheme.colorScheme.tertiary, MaterialTheme.colorScheme.onSurface)
                    }
                }
            }
            Spacer(modifier = Modifier.width(8.dp))
            headerActions()
        }
    }

    // Header row: logo, the plan and expiry badges, and the document tab strip.
    @Composable
    private fun HeaderRow(
        headerStandard: Boolean,
        isWideScreen: Boolean,
        showStatusRow: Boolean,
        sessionManager: SessionManager
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
                ){
                    KeikoLogo(size = 26.dp, fontSize = MaterialTheme.typography.titleLarge.fontSize)
                }
                // The extra gap between the logo and the badges is added only on narrow screens,
                // where the header is fixed at 120dp.
                if (!isWideScreen) {
                    Spacer(modifier = Modifier.height(4.dp))
                }
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    if (!showStatusRow) {
                        sessionManager.muType?.takeIf { it.isNotBlank() }?.let { plan ->
                            Spacer(modifier = Modifier.width(8.dp))
                            BadgeBox(plan, MaterialTheme.colorScheme.secondary, MaterialTheme.colorScheme.onSurface)
                        }
                        sessionManager.muExpired?.takeIf { it.isNotBlank() }?.let { expiry ->
                            Spacer(modifier = Modifier.width(4.dp))
                            BadgeBox(formatDateStringRegional(expiry), MaterialTheme.colorScheme.tertiary, MaterialTheme.colorScheme.onSurface)
                        }
                    }
                }
            }

            // Document tab strip, only in the standard header and while tabs are open.
            if (headerStandard && DocTabs.isEnabled && DocTabs.openTabs.isNotEmpty()) {
                DocTabStrip(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = CommonUiDimens.spacingMd)
                )
            }
        }
    }

    /**
     * Draws the rail buttons in a scrolling column, so a short landscape window can still reach
     * every section. Wide screens get more spacing and vertical padding per item.
     */
    @Composable
    private fun ColumnScope.NavRailItems(
        isWideScreen: Boolean,
        visibleNavigationItems: List<NavigationItem>,
        selectedItem: State<NavigationItem>,
    ) {
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(if (isWideScreen) 8.dp else 2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            visibleNavigationItems.forEach { item ->
                val itemModifier = if (isWideScreen) {
                    Modifier.padding(horizontal = 0.dp, vertical = 8.dp)
                } else {
                    Modifier
                }
                NavigationRailItem(
                    // The report item also stays highlighted while the dashboard is shown
                    selected = item == selectedItem.value
                            || (item == NavigationItem.Laporan && (selectedItem.value == NavigationItem.Dashboard)),
                    onClick = {
                        AppState.selectedNavigationItem = item
                        if (DocTabs.isEnabled) DocTabs.browseSection()
                    },
                    icon = { sidebarItemIcon(item) },
                    modifier = itemModifier,
                    label = { sidebarItemLabel(item) },
                    colors = NavigationRailItemDefaults.colors(
                        selectedIconColor = MaterialTheme.colorScheme.onPrimary,
                        selectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
                        indicatorColor = MaterialTheme.colorScheme.primary,
                        unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                        unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                )
            }
        }
    }

    /**
     * These offsets give a quarter of the content size in pixels. For a height of 800 the new
     * section enters 200 below and the old one leaves to -200. Integer division truncates, so 801
     * also gives 200 and -200.
     */
    private val quarterHeight: (Int) -> Int = { it / 4 }
    private val negativeQuarterHeight: (Int) -> Int = { -it / 4 }
    private val quarterWidth: (Int) -> Int = { it / 4 }
    private val negativeQuarterWidth: (Int) -> Int = { -it / 4 }

    /**
     * Wide profiles slide sections vertically and narrow ones horizontally, each move combined
     * with a fade. Every part lasts 400ms, so the old and new sections overlap for that whole
     * time.
     */
    private fun AnimatedContentTransitionScope<NavigationItem>.contentTransform(
        responsiveState: State<ResponsiveProfile>,
    ): ContentTransform {
        val profile = responsiveState.value
        return if (profile.isWide()) {
            slideInVertically(
                initialOffsetY = quarterHeight,
                animationSpec = tween(400)
            ) + fadeIn(tween(400)) togetherWith
                    slideOutVertically(
                        targetOffsetY = negativeQuarterHeight,
                        animationSpec = tween(400)
                    ) + fadeOut(tween(400))
        } else {
            slideInHorizontally(
                initialOffsetX = quarterWidth,
                animationSpec = tween(400)
            ) + fadeIn(tween(400)) togetherWith
                    slideOutHorizontally(
                        targetOffsetX = negativeQuarterWidth,
                        animationSpec = tween(400)
                    ) + fadeOut(tween(400))
        }
    }

    // This file shows one part of the MainScreen class: the composable pieces that
    // draw the animated section switcher and the snackbar of the main content.
    // Members used here but declared in other parts:
    //   private fun contentWithThemeHome(item: NavigationItem): Unit

    //   private fun contentWithThemeDashboard(item: NavigationItem): Unit
    //   private fun contentWithThemeLaporan(item: NavigationItem): Unit


    @Composable
    @Suppress("FunctionNaming")
    private fun contentWithThemeContent(
        sessionManager: SessionManager,
        targetState: NavigationItem
    ) {
        // The match covers every section, so adding a section to NavigationItem will not compile
        // until it has a branch here, in ikonBagian and in the filter in ContentWithTheme.
        when (targetState) {
            NavigationItem.Home -> HomeSection(sessionManager, ::contentWithThemeHome)
            NavigationItem.Dashboard -> DashboardSection(::contentWithThemeDashboard)
            NavigationItem.MasterData -> MasterDataSection(sessionManager = sessionManager)
            NavigationItem.Transaksi -> TransaksiSection(sessionManager = sessionManager)
            NavigationItem.Tools -> ToolsSection(sessionManager = sessionManager)
            // The report section gets a callback that switches the shell's selected section, which
            // lets a report move the user to another section such as Transaksi.
            NavigationItem.Laporan -> LaporanSection(sessionManager = sessionManager, onNavigateToTransaksi = ::contentWithThemeLaporan)
        }
    }

    @Composable
    private fun contentWithThemeBody(
        profile: State<ResponsiveProfile>,
        selectedItem: State<NavigationItem>,
        sessionManager: SessionManager
    ) {
        val currentSelectedItem = selectedItem.value
        
        // AnimatedContent is keyed on the selected section, so during the 400ms transition both
        // the old and the new section are composed and kept in memory.
        AnimatedContent(
            targetState = currentSelectedItem,
            transitionSpec = {
                contentTransform(profile)
            },
            label = "SectionTransition"
        ) { targetState ->
            contentWithThemeContent(sessionManager, targetState)
        }
    }

    @Composable
    private fun contentWithThemeSnackbar(toastLevel: MutableState<ToastLevel>, data: SnackbarData) {
        // The level is read when each snackbar is drawn, not when it is queued, so a level changed
        // after queuing also changes how a waiting message looks.
        CustomToastSnackbar(
            data = data,
            level = toastLevel.value
        )
    }

    // Transparent top bar; fixed at 120dp unless the screen is both wide and landscape
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun HeaderBar(
        isWideScreen: Boolean,
        isLandscape: Boolean,
        headerActions: @Composable RowScope.() -> Unit,
        headerStandard: Boolean,
        tampilBarisStatus: Boolean,
        sessionManager: SessionManager
    ) {
        Column {
            // The shared header actions sit in the app bar's actions slot, and the bar uses the
            // default top app bar insets, so it pads for the status bar.
            TopAppBar(
                title = {
                    HeaderRow(headerStandard, isWideScreen, tampilBarisStatus, sessionManager)
                },
                modifier = if (isWideScreen && isLandscape) Modifier else Modifier.height(120.dp),
                actions = headerActions,
                windowInsets = TopAppBarDefaults.windowInsets,
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent,
                    titleContentColor = MaterialTheme.colorScheme.onSurface
                )
            )
        }
    }

    /**
     * The warning is hidden before the company screen is pushed, so it is not showing when the
     * user comes back from that screen.
     */
    private fun dismissWarningAndOpenCompanyScreen(
        navigator: Navigator,
        showSmallWarning: MutableState<Boolean>
    ) {
        showSmallWarning.value = false

        navigator.push(
            PerusahaanFullScreenBinding()
        )
    }

    /** The section buttons of Home, Dashboard and Laporan switch the shell to that section. */
    private fun contentWithThemeHome(item: NavigationItem) { AppState.selectedNavigationItem = item }
    private fun contentWithThemeDashboard(item: NavigationItem) { AppState.selectedNavigationItem = item }
    private fun contentWithThemeLaporan(item: NavigationItem) { AppState.selectedNavigationItem = item }

    /**
     * Sends the user back to a login when the session has lost its licence data (licence login)
     * or its user or rights (user login).
     */
    private fun checkSession(session: SessionManager, navigator: Navigator) {
        // The license check comes first. For example, a session with a blank license email and no
        // user goes to the license login, not the user login.
        when {
            session.muEmail.isNullOrBlank() -> navigator.replaceAll(LoginMasterScreen())
            session.userId == null || session.currentHakAkses == null -> navigator.replaceAll(LoginScreen(session.id))
        }
    }

    /**
     * The logged-in user must still be active in the database; the rights of its level are read
     * again, so a changed or removed level takes effect (no rights sends the user to the login).
     */
    private suspend fun securityCheck(session: SessionManager) {
        val db = DatabaseHelper.getDatabase()
        // With no user name, or no matching user, the rights become null. The session effect in
        // ContentWithTheme, which is keyed on the rights, then sends the user to the login when it
        // runs again.
        val user = session.userName?.let { db.userDao().selectByUserName(it) }
        session.currentHakAkses = user?.let { db.hakAksesDao().selectByLevel(it.level) }
    }

    /**
     * Each call starts its own coroutine in the given scope and returns its Job. The shared states
     * passed in report the progress, the error and whether the dialog is still open.
     */
    private fun CoroutineScope.pilihTenant(
        sedang: MutableState<String?>, galat: MutableState<String?>, progres: MutableState<String?>,
        tampil: MutableState<Boolean>, email: String
    ) = launch { pindahTenant(email, sedang, galat, progres, tampil) }

    /**
     * The download progress and its error go back through the given states, and the tenant list
     * state is passed in as well so the download can update it.
     */
    private fun CoroutineScope.unduhTenant(
        unduhEmail: MutableState<String?>, persen: MutableState<Float?>, galat: MutableState<String?>,
        daftar: MutableState<List<TenantPilihan>>, email: String
    ) = launch { unduhDaftarTenant(email, unduhEmail, persen, galat, daftar) }

    /**
     * A temporary state collects the count from the loader and is read after the loader returns.
     * If the loader leaves it untouched, the result stays 1.
     */
    private suspend fun muatJumlahLokasi(): Int = mutableIntStateOf(1).also { loadLokasiCountSidebar(it) }.intValue

    /** Puts the entry first in the recently used list, which keeps five. */
    private fun catatMenu(menuTerakhir: MutableList<String>, item: NavigationItem, idEntri: String) {
        // Example: with [a, b, c, d, e], recording c gives [c, a, b, d, e]; then recording f gives
        // [f, c, a, b, d], and e drops off the end.
        menuTerakhir.remove(idEntri)
        menuTerakhir.add(0, idEntri)
        while (menuTerakhir.size > 5) menuTerakhir.removeAt(menuTerakhir.lastIndex)
    }

    /**
     * A sidebar item that opens the entry and records it as recently used; the latest one is
     * marked. Nothing here depends on the sync state.
     */
    private fun buatItemSidebar(
        warnaTeks: Color, menuTerakhir: String?, catat: (NavigationItem, String) -> Unit,
        isSyncing: State<Boolean>, entri: EntriSidebar
    ) = DesktopSidebarItem(
        entri.judul, entri.ikon, entri.bagian.icon,
        onClick = { catat(entri.bagian, entri.id); entri.buka() },
        color = warnaTeks,
        terpilih = entri.id == menuTerakhir,
    )


    /**
     * Material icons for the groups and items that have no catalogue entries, with one icon per
     * section.
     */
    private fun ikonBagian(bagian: NavigationItem): ImageVector = when (bagian) {
        NavigationItem.Home -> Icons.Default.Home
        NavigationItem.Dashboard -> Icons.Default.Dashboard
        NavigationItem.MasterData -> Icons.Default.Folder
        NavigationItem.Transaksi -> Icons.Default.ShoppingCart
        NavigationItem.Laporan -> Icons.Default.Assessment
        NavigationItem.Tools -> Icons.Default.Build
    }

    /** Checks the typed terminal ID, then saves it. */
    private fun gantiTerminalId(
        scope: CoroutineScope, input: MutableState<String>, valid: State<Boolean>,
        snackbarHostState: SnackbarHostState, toastLevel: MutableState<ToastLevel>,
        sessionManager: SessionManager, showDialog: MutableState<Boolean>
    ) {
        // Validity is read when the button is pressed. An invalid ID only shows a warning and
        // leaves the dialog open, while a valid one is trimmed and passed to saveTerminalId, which
        // also receives the flag that closes the dialog.
        scope.launch {
            if (!valid.value) showTerminalIdWarning(snackbarHostState, toastLevel)
            else saveTerminalId(sessionManager, input.value.trim(), snackbarHostState, toastLevel, showDialog)
        }
    }
}
