/*
 * Creates a controller for the current repository switcher, collects its account flow into state,
 * focuses the search field after the first frame and passes everything to CariAkunView.
 */
package snr.sollero.feature.shared

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.feature.shared.CariAkunView
import snr.keikopos.feature.shared.controller.CariAkunController

@Composable
fun CariAkun(
    onClose: () -> Unit = {},
    onItemClick: (kodeAkun: String, nama: String) -> Unit
) {
    val repositorySwitcher = LocalRepositorySwitcher.current

    // Keyed on the switcher, so a new switcher yields a new controller while recompositions keep
    // the existing one.
    val controller = remember(repositorySwitcher) {
        CariAkunController(repositorySwitcher = repositorySwitcher)
    }

    // Holds an empty list until the flow first emits.
    val allAkun by controller.aliranAkun.collectAsState(initial = emptyList())

    val focusCari = remember { FocusRequester() }
    val listState = rememberLazyListState()

    // Keyed on Unit, so it runs only once when this composable enters composition.
    LaunchedEffect(Unit) {
        // Wait for the first frame so the focus target is attached before requesting focus
        withFrameNanos { }

        // runCatching drops any exception from the focus request, such as when the requester is
        // not yet attached.
        runCatching { focusCari.requestFocus() }
    }

    CariAkunView(
        controller = controller,
        allAkun = allAkun,
        focusCari = focusCari,
        listState = listState,
        onTutup = onClose,
        onPilih = onItemClick,
        modifier = Modifier
    )
}
