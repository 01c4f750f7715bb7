/*
 * Provides a Voyager screen that reads the host activity's window size class and lays out a column
 * with a top app bar above the content built by SetupNavigation. The bar's title and action slot
 * live in remembered state that SetupNavigation's callbacks overwrite, so each destination can set
 * its own header. When the remembered logout flag is true, a one-time effect runs handleLogout
 * with the injected SessionManager and the root navigator.
 */
package snr.sollero.feature

import android.app.Activity
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import snr.sollero.data.SessionManager

class MainScreen(
    private val username: String = "",
    private val role: String = ""
) : Screen {
    /**
     * uniqueScreenKey gives each instance its own key, so two MainScreen instances on a navigator
     * stack are treated as distinct screens even with equal arguments.
     */
    override val key: ScreenKey = uniqueScreenKey

    @OptIn(ExperimentalMaterial3Api::class, ExperimentalAnimationApi::class)
    @Composable
    override fun Content() {
        // The !! requires LocalActivity to supply an activity, so composing this outside one
        // throws.
        contentWithTheme(
            windowSizeClass =
                    calculateWindowSizeClass(activity = LocalActivity.current!! as Activity)
        )
    }

    @OptIn(ExperimentalMaterial3Api::class, ExperimentalAnimationApi::class)
    @Composable
    private fun contentWithTheme(windowSizeClass: WindowSizeClass) {
        // A null root navigator throws here.
        val rootNavigator = LocalRootNavigator.current!!
        // Any width class other than Compact, meaning Medium or Expanded, counts as wide.
        val isWideScreen = windowSizeClass.widthSizeClass != WindowWidthSizeClass.Compact
        val isLandscape = isWideScreen
        var selectedItem by remember { mutableStateOf(Direction()) }
        // SetupNavigation calls this to replace selectedItem, which recomposes with the new
        // selection.
        val tabIndex: (Direction) -> Unit = { direction -> selectedItem = direction }
        val sessionManager: SessionManager = koinInject()

        var currentTitle by remember { mutableStateOf("SolleRo") }
        var tampilBarisStatus by remember { mutableStateOf(false) }

        val coroutineScope = rememberCoroutineScope()
        var logedOut by remember { mutableStateOf(false) }
        if (logedOut) {
            // Keyed on Unit, the effect starts once while the flag stays true. Launching into
            // coroutineScope keeps handleLogout running if the effect leaves, cancelling only when
            // this composable leaves composition.
            LaunchedEffect(Unit) {
                coroutineScope.launch {
                    handleLogout(sessionManager = sessionManager, rootNavigator = rootNavigator)
                }
            }
        }

        // Held in state, so assigning it recomposes and recomposition keeps the current actions.
        var headerActions by remember { mutableStateOf<@Composable RowScope.() -> Unit>({}) }
        val headerStandard: Boolean by remember { mutableStateOf(value = false) }

        Column {
        TopAppBar(
            title = { Text(text = currentTitle) },
            actions = headerActions
        )
        // onTitleChanged wipes the actions and status flag, so actions set through
        // onActionsChanged before a title change are lost.
        SetupNavigation(
            selected = selectedItem,
            sessionManager = sessionManager,
            windowSizeClass = windowSizeClass,
            tabIndex = tabIndex,
            rootNavigator = rootNavigator,
            onTitleChanged = { newTitle ->
                currentTitle = newTitle
                tampilBarisStatus =
                        false // Reset saat ganti halaman
                headerActions = {} // Reset actions navigasi biasa
            },
            onActionsChanged = { actions, showStatusBar ->
                headerActions = actions
                tampilBarisStatus = showStatusBar
            }
        )
        }
    }

}
