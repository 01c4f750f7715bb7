/*
 * Builds a CariBiayaController for the current repository switcher, feeds its search text through
 * a debounce into pakaiPencarianTertunda, reruns muat when controller or searchTerm changes, and
 * passes controller, focus requester and list state to CariBiayaView.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import androidx.compose.runtime.withFrameNanos
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.feature.shared.controller.CariBiayaController
import snr.keikopos.models.BiayaModel

@Composable
fun CariBiaya(
    autoFocus: Boolean = true,
    onClose: (() -> Unit)? = {},
    onItemClick: (BiayaModel) -> Unit
) {

    // ---------- DI
    val repositorySwitcher = LocalRepositorySwitcher.current

    // ---------- CONTROLLER
    val controller = remember(repositorySwitcher) {
        // Keyed on repositorySwitcher, so a new switcher yields a new controller, which also
        // restarts both effects keyed on controller.
        CariBiayaController(repositorySwitcher = repositorySwitcher)
    }

    // ---------- UI STATE
    val focusRequester = remember { FocusRequester() }
    // Not keyed on controller, so the scroll position survives a controller change.
    val listState = rememberLazyListState()

    // ---------- FOCUS
    if (autoFocus) {
        // Keyed on Unit, so focus is requested once when the composable enters composition, not on
        // each recomposition.
        LaunchedEffect(Unit) {
            // Wait one frame so the field is attached before requesting focus
            withFrameNanos { }
            focusRequester.requestFocus()
        }
    }

    // ---------- DEBOUNCE SEARCH
    LaunchedEffect(controller) {
        // Typing "a" then "ab" within 300 ms emits only "ab"; collectLatest cancels an unfinished
        // call when newer text arrives.
        snapshotFlow { controller.searchInput.text }
            .debounce(300)
            .collectLatest { controller.pakaiPencarianTertunda(it) }
    }

    // ---------- LOAD DATA
    LaunchedEffect(controller, controller.searchTerm) {
        // Runs on first composition and again whenever the controller or searchTerm changes,
        // cancelling any load still running.
        controller.muat()
    }

    // ---------- VIEW
    CariBiayaView(
        controller = controller,
        focusSearch = focusRequester,
        listState = listState,
        onTutup = { onClose?.invoke() },
        onPilihItem = onItemClick,
        modifier = Modifier
    )
}
