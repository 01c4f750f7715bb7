package snr.keikopos

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.feature.LoginMasterScreen

fun main() = application {
    Window(
        onCloseRequest = ::exitApplication,
        title = "SolleRo",
        state = rememberWindowState(width = 1280.dp, height = 800.dp)
    ) {
        App()
    }
}

/**
 * The program's root: theme, the composition locals the screens read, and the navigator, which
 * starts at the licence login.
 */
@Composable
fun App(start: Screen = LoginMasterScreen()) {
    val session = SessionManager.getInstance()
    val isDark = session.themeOption == "dark"
    CompositionLocalProvider(
        LocalThemeState provides isDark,
        LocalThemeUpdater provides { dark -> session.themeOption = if (dark) "dark" else "light" },
        LocalSessionManager provides session,
        LocalRepositorySwitcher provides RepositoryHelper.switcher,
    ) {
        MaterialTheme(colorScheme = if (isDark) darkColorScheme() else lightColorScheme()) {
            Surface {
                Navigator(start)
            }
        }
    }
}
