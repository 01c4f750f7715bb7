/*
 * Starts the desktop program and builds the root of its UI. `main` runs several start-up steps,
 * then opens one maximised window. The window sends key events to `PaletKeyEventHandler` before
 * the focused content sees them. `App` puts the session, the theme and the repository switcher
 * into composition locals, then hands the window's size to `AppState` and the screens to a Voyager
 * `Navigator`. The theme is snapshot state on the shared `SessionManager`, so any write through
 * `LocalThemeUpdater` recomposes this root with the new colour scheme.
 */
package snr.keikopos

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.feature.LoginMasterScreen
import snr.keikopos.feature.PaletKeyEventHandler
import snr.keikopos.global.AppState
import snr.keikopos.hardware.PrinterBerkas
import snr.keikopos.services.ServerManager
import snr.keikopos.theme.tintaOtomatis
import snr.keikopos.theme.warnaDariHex
import snr.keikopos.services.PpobPriceSyncScheduler
import snr.keikopos.services.ServerPulsa
import snr.keikopos.shared.ppob.LayananPpob

fun main() = application {
    PrinterBerkas.daftarkan()
    ServerPulsa.program
    snr.keikopos.services.ServerOcr.program
    ServerManager.mulaiBilaServerLokal()
    // The price-fetch hook of the scheduler is set here, before the window opens, so the scheduler
    // calls `LayananPpob` through it.
    PpobPriceSyncScheduler.ambilHarga = { LayananPpob.ambilHarga() }
    Window(
        onCloseRequest = ::exitApplication,
        title = "SolleRo",
        state = rememberWindowState(WindowPlacement.Maximized, width = 1280.dp, height = 800.dp),
        onPreviewKeyEvent = PaletKeyEventHandler,
    ) {
        App()
    }
}

/**
 * The program's root: settings scoped to the active tenant, the theme, the composition locals the
 * screens read, the window's size, and the navigator, which starts at the licence login.
 */
@Composable
fun App(start: Screen = LoginMasterScreen()) {
    // tenant_aktif is a per-machine key, so it is read from the store unscoped.
    AppSettingService.pemasokTenant = { getSettings().getStringOrNull("tenant_aktif") }

    // One `SessionManager` is shared by the whole program, and the same instance is provided to
    // the screens below.
    val session = SessionManager.getInstance()
    // `themeOption` is backed by `mutableStateOf`, so reading it here subscribes `App`. When the
    // updater writes "dark" or "light", `App` recomposes and both the colour scheme and
    // `LocalThemeState` change.
    val isDark = session.themeOption == "dark"
    CompositionLocalProvider(
        LocalThemeState provides isDark,
        LocalThemeUpdater provides { dark -> session.themeOption = if (dark) "dark" else "light" },
        LocalSessionManager provides session,
        LocalRepositorySwitcher provides RepositoryHelper.switcher,
    ) {
        val skema = if (isDark) darkColorScheme() else lightColorScheme()
        val utama = session.primaryColor?.let(::warnaDariHex)
        // The `!!` holds because `utama` is non-null only when `primaryColor` was non-null. A
        // stored colour replaces `primary` and derives `onPrimary` from the same text; with no
        // colour stored, the default scheme is used.
        MaterialTheme(colorScheme = if (utama == null) skema else skema.copy(primary = utama, onPrimary = tintaOtomatis(session.primaryColor!!))) {
            Surface {
                BoxWithConstraints {
                    // The sizes are in dp and are truncated to whole numbers, so 1280.7 becomes
                    // 1280.
                    val lebar = maxWidth.value.toInt()
                    val tinggi = maxHeight.value.toInt()
                    // A `SideEffect` runs after every successful composition, so `AppState` gets
                    // the new size after each resize, not in the middle of one.
                    SideEffect { AppState.updateScreenMetrics(lebar, tinggi) }
                    // The navigator starts at `start`, which is the licence login unless a caller
                    // passes another screen.
                    Navigator(start)
                }
            }
        }
    }
}
