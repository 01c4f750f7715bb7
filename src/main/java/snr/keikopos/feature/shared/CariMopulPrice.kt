/*
 * Composable that builds a CariMopulPriceController from the current repository switcher, loads
 * its data once, then moves focus to the requester and hands everything to CariMopulPriceView.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.feature.shared.controller.CariMopulPriceController
import snr.keikopos.models.MoPulPricelistModel

@Composable
fun CariMopulPrice(
    onClose: (() -> Unit)? = {},
    onItemClick: (MoPulPricelistModel) -> Unit,
) {
    val repositorySwitcher = LocalRepositorySwitcher.current
    // Keyed on repositorySwitcher, so a new switcher yields a new controller, which also restarts
    // the effect below.
    val controller = remember(repositorySwitcher) { CariMopulPriceController(repositorySwitcher) }
    val requester = remember { FocusRequester() }
    val listState = rememberLazyListState()
    
    LaunchedEffect(controller) {
        // Focus is requested only after muat() returns.
        controller.muat()
        // Give the view time to lay out before requesting focus
        delay(100)
        withFrameNanos { }
        requester.requestFocus()
    }
    // The nullable onClose is wrapped so the view gets a non-null callback that does nothing when
    // onClose is null.
    CariMopulPriceView(controller, requester, listState, { onClose?.invoke() }, onItemClick, Modifier)
}
