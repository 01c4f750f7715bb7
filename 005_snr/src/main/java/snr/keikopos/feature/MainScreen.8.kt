package snr.keikopos.feature

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.feature.help.HelpRequest
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DialogType

/**
 * This is a Voyager Screen; the composables here are the main shell shown after entry.
 */
class MainScreen : Screen {

  // Main shell: small-plan and license warning dialogs, help sheet, then the scaffold with header, footer and content.
  @Composable
  private fun contentWithThemeBody(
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
    visibleNavigationItems: List<*>,
    selectedItem: State<*>,
    locationLabel: MutableState<*>,
    infoBarisStatus: State<*>,
    diagnosaPerangkat: MutableState<*>,
    hak: HakAksesEntity,
    sidebarGroups: List<*>,
    profile: State<*>,
    toastLevel: MutableState<*>
  ) {
    // The two dialogs have independent conditions, so both can be shown at once. Each one is
    // composed before the scaffold.
    if (readShowSmallWarning(showSmallWarning)) {
      val b_count = readWarnBarang(warnBarang)
      val t_count = readWarnTransaksi(warnTransaksi)
      val l_count = readWarnLokasi(warnLokasi)
      // Dismissing only clears the flag. The action path gets the navigator and the flag, so it
      // can navigate and hide the dialog itself.
      SmallPlanWarningDialog(
        b_count,
        t_count,
        l_count,
        { writeShowSmallWarning(showSmallWarning, false) },
        { smallWarningAction(navigator, showSmallWarning) }
      )
    }

    if (readShowLicenseExpiryWarning(showLicenseExpiryWarning)) {
      // Fewer than one day left (0 or negative) counts as already expired. For example, 0 picks
      // the "Berakhir" title and 3 picks "Akan Segera Berakhir".
      val licExpire = readLicenseExpiryDays(licenseExpiryDays) < 1
      CustomDialog(
        title = if (licExpire) "⚠️ Masa Aktif Berakhir" else "⚠️ Masa Aktif Akan Segera Berakhir",
        onConfirm = {
          licenseExpiryConfirm(sessionManager, scope, licenseCekBerjalan, showLicenseExpiryWarning, snackbarHostState, licenseExpiryDays)
        },
        confirmText = "OK",
        buttonCount = 1,
        type = if (licExpire) DialogType.WARNING else DialogType.CRITICAL,
        customContent = { licenseExpiryDialogContent(licenseExpiryDays) }
      )
    }

    if (readShowHelp(showHelp)) {
      // The topic is read once when the sheet enters composition, so recompositions keep the same
      // topic. Because this remember sits inside the branch, closing and reopening the sheet reads
      // it again.
      val activeHelpTopic = androidx.compose.runtime.remember { HelpRequest.ambil() }
      CommonResponsiveSheet(
        modifier = Modifier.fillMaxHeight(0.95f),
        desktopTopAlignedOnExpandedTablet = true,
        onDismiss = {
          writeShowHelp(showHelp, false); HelpRequest.tutup()
        },
        sheetState = helpSheetState,
        useDesktopDialog = isWideScreen,
        desktopMaxWidth = 0.6f
      ) {
        helpSheetContent(activeHelpTopic, showHelp, this)
      }
    }

    // This is built once per composition of the shell and handed to the top bar, so the header
    // actions see the same state as the rest of the shell.
    val headerActions: @Composable (RowScope.() -> Unit) = {
      headerActionsContent(isWideScreen, shellDesktop, tampilBarisStatus, cariDiBilahAtas, sessionManager, navigator, isSyncing, unsyncedCount, showHelp, this)
    }

    // Zero content insets mean the scaffold adds no system-bar padding itself. paddingValues then
    // reflects only the top and bottom bars.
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
}
