package snr.keikopos.feature

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SheetState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.feature.laporan.LaporanSectionVisibility
import snr.keikopos.feature.produksi.ProductionLabels
import snr.keikopos.feature.sections.MenuRequest
import snr.keikopos.feature.sections.home_android.EntriSidebar
import snr.keikopos.feature.sections.home_android.KonteksMenu
import snr.keikopos.feature.sections.home_android.LAPORAN_SIDEBAR
import snr.keikopos.feature.sections.home_android.entriLaporanDariGrup
import snr.keikopos.feature.sections.home_android.entriLaporanSidebar
import snr.keikopos.feature.sections.home_android.entriSidebarKatalog
import snr.keikopos.feature.sections.home_android.laporanGrupTerlihat
import snr.keikopos.feature.sections.home_android.petaEntriSidebar
import snr.keikopos.feature.sections.home_android.warnaBagian
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DialogType
import snr.keikopos.global.desktop.DesktopSidebarGroup
import snr.keikopos.global.desktop.DesktopSidebarItem
import snr.keikopos.global.desktop.DesktopStatus

class MainScreen : Screen {

    @Composable
    private fun BoxWithConstraintsScope.contentWithThemeBody(
        isDesktop: Boolean,
        hak: HakAksesEntity,
        sessionManager: SessionManager,
        visibleNavigationItems: List<NavigationItem>,
        isSyncing: State<Boolean>,
        scope: CoroutineScope,
        showTerminalIdDialog: MutableState<Boolean>,
        newTerminalIdInput: MutableState<String>,
        snackbarHostState: SnackbarHostState,
        toastLevel: MutableState<SnackbarLevel?>,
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
        diagnosaPerangkat: MutableState<String?>,
    ) {
        // Landscape bila lebar area melebihi tingginya
        val isLandscape = maxWidth > maxHeight
        // The profile is read through .value in this scope, so a profile change recomposes the
        // layout flags below.
        val profile = AppState.responsiveProfileState
        val isWideScreen = profile.value.isWide()
        val isPhoneLandscape =
            CommonUiDimens.isAndroidPhoneLandscape(maxWidth, maxHeight)
        val isAndroidTabletLandscape =
            profile.value.isAndroid() && profile.value.isTabletLandscape()
        val subScreenOpen = AppState.subScreenOpenState
        // The header is dropped only on non-wide Android screens with no sub-screen open.
        val tanpaHeaderAndroid =
            profile.value.isAndroid() && !profile.value.isWide() && !subScreenOpen.value

        // Navigation Rail untuk landscape, desktop, atau layar lebar
        val useNavigationRail = isLandscape || isDesktop || isWideScreen
        // The desktop shell is used only off Android and only when the desktop layout is active.
        val shellDesktop =
            !profile.value.isAndroid() && CommonUiDimens.isDesktopLayoutActive()
        // The status row is used on wide screens, except in the desktop shell or on a phone in
        // landscape.
        val tampilBarisStatus = isWideScreen && !shellDesktop && !isPhoneLandscape
        // Search moves into the top bar whenever either the desktop shell or the status row is
        // shown.
        val cariDiBilahAtas = shellDesktop || tampilBarisStatus

        // The standard header appears only when none of the other header layouts apply.
        val headerStandard = !shellDesktop && !tanpaHeaderAndroid && !subScreenOpen.value &&
            !isPhoneLandscape && !isAndroidTabletLandscape
        val infoBarisStatus = DesktopStatus.barisState

        // Daftar id entri menu yang terakhir dipakai; elemen pertama = yang paling baru
        val menuTerakhirDiPakai = remember { mutableStateListOf<String>() }
        // This is remembered without keys, so the callback keeps one identity across
        // recompositions and always writes into the same remembered list.
        val catatMenuTerpakai = remember {
            { item: NavigationItem, idEntri: String ->
                catatMenu(menuTerakhirDiPakai, item, idEntri)
            }
        }
        // This is null until a menu entry has been recorded.
        val menuTerakhir = menuTerakhirDiPakai.firstOrNull()
        val punyaIzin = { kode: String -> cekIzin(hak, kode) }

        val tipeUsahaSekarang = sessionManager.currentPerusahaan?.tipeUsaha
        // These are computed once while this composable stays in the composition. Changing the
        // company does not recompute them.
        val adaUnit = remember { LaporanSectionVisibility.adaDataBarangUnit() }
        val adaProduksi = remember { LaporanSectionVisibility.adaDataProduksi() }
        // When no company is active, this evaluates to false.
        val pkpSekarang = sessionManager.currentPerusahaan?.pkp == 1
        val labelsLaporan = ProductionLabels.get(tipeUsahaSekarang)

        // The count starts at 1 and is used until the first load finishes.
        var lokasiCount by remember { mutableIntStateOf(1) }
        // Jumlah lokasi dimuat ulang setiap perusahaan aktif berganti
        LaunchedEffect(sessionManager.currentPerusahaan?.id) {
            // When there is no active company, the key is null and the effect still runs once.
            lokasiCount = muatJumlahLokasi()
        }
        val konteksMenu = KonteksMenu(tipeUsahaSekarang, lokasiCount)

        val grupLaporanTerlihat = LAPORAN_SIDEBAR.filter { grup ->
            laporanGrupTerlihat(grup, tipeUsahaSekarang, adaUnit, adaProduksi, pkpSekarang, punyaIzin)
        }
        val entriKatalog = visibleNavigationItems.associateWith { bagian ->
            entriSidebarKatalog(bagian, konteksMenu, punyaIzin, labelsLaporan)
        }
        val entriLaporan = entriLaporanSidebar(konteksMenu, punyaIzin, adaUnit, adaProduksi, pkpSekarang)
        // The map covers both catalog and report entries, because a recently used id can come from
        // either source.
        val petaEntri = petaEntriSidebar(entriKatalog.values.flatten() + entriLaporan)

        val warnaTeksUtama = MaterialTheme.colorScheme.onSurface
        val itemSidebar = { entri: EntriSidebar ->
            buatItemSidebar(warnaTeksUtama, menuTerakhir, catatMenuTerpakai, isSyncing, entri)
        }

        // Groups flagged for production take their title from the labels for the current business
        // type, not from the fixed group title.
        val subLaporan = grupLaporanTerlihat.map { grup ->
            DesktopSidebarGroup(
                if (grup.judulProduksi) labelsLaporan.menuProduksi else grup.judul,
                entriLaporanDariGrup(grup, punyaIzin).map { itemSidebar(it) },
                color = warnaBagian(NavigationItem.Laporan),
            )
        }

        // Only the Laporan section gets the report subgroups as children, and only Home starts
        // expanded.
        val baseSidebarGroups = visibleNavigationItems.map { bagian ->
            val dariKatalog = (entriKatalog[bagian] ?: emptyList()).map { itemSidebar(it) }
            // Bagian tanpa entri katalog tetap tampil sebagai satu item yang membuka bagian itu
            val entriBagian = if (dariKatalog.isEmpty()) {
                // This fallback keeps every visible section reachable even when its catalog
                // entries are all filtered out.
                listOf(
                    DesktopSidebarItem(
                        bagian.title,
                        ikonBagian(bagian),
                        bagian.icon,
                        onClick = {
                            MenuRequest.bukaBagian(bagian)
                            if (DocTabs.isEnabled) {
                                // Switching the document tabs to browse mode happens only when
                                // tabs are enabled; otherwise only the section request is sent.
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

        // Stored ids that no longer resolve through the entry map are skipped. This covers entries
        // hidden by permission or by the current menu context.
        val entriTerakhir = menuTerakhirDiPakai.mapNotNull { petaEntri[it] }.map { itemSidebar(it) }
        // The recent-use group is added in front only when at least one stored id still resolves,
        // so an empty group is never shown.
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
            // The requester only exists while the dialog is shown. It is handed to the dialog and
            // attached to the text field below, so both must keep using the same instance.
            val terminalIdFocusRequester = remember { FocusRequester() }
            // The check is rebuilt whenever the input changes. It trims the text and then needs
            // exactly two characters from A–Z or 0–9. Typing "1a" becomes "1A" through the
            // uppercase step below and passes, while "A " trims to "A" and fails.
            val terminalIdValid = remember(newTerminalIdInput.value) {
                derivedStateOf { newTerminalIdInput.value.trim().matches(Regex("^[A-Z0-9]{2}$")) }
            }
            // Unlike the device-limit dialog, this one can be dismissed by back press or an
            // outside tap, which simply hides it without changing the terminal ID.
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
                confirmButtonText = "Ganti Terminal ID",
                dismissButtonText = "Batal",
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
                    OutlinedTextField(
                        value = newTerminalIdInput.value,
                        onValueChange = {
                            if (it.length <= 2) newTerminalIdInput.value = it.uppercase()
                        },
                        label = { Text("Masukkan Terminal ID Baru (2 Huruf)", style = MaterialTheme.typography.bodySmall) },
                        placeholder = { Text("Contoh: 01, 1A, AB") },
                        singleLine = true,
                        textStyle = MaterialTheme.typography.bodyMedium.copy(
                            color = if (terminalIdValid.value) Color(0xFF00C853) else Color.White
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
            // Back press and tapping outside are both disabled here, so the confirm button is the
            // only way to close this dialog.
            CustomDialog(
                title = "Device Limit",
                onConfirm = {
                    showDeviceLimitDialog.value = false
                },
                confirmButtonText = "Mengerti",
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

    companion object
}
