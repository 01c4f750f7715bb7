/*
 * Shows a customer search-and-pick screen backed by a CariCustomerController, which is recreated
 * whenever the current repository switcher changes. Typed search text flows from the controller's
 * input through a 300 ms debounce back into the controller. Separate effects run an initial load,
 * reload the page whenever the page or search term changes, and pass a silent snapshot reload to
 * LaunchedEffectIsyarat with a 4000 ms interval. Drawing is left to CariCustomerView. An
 * add-customer sheet hosts CustomerScreen, and leaving that screen reloads the snapshot visibly.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.feature.master.CustomerScreen
import snr.keikopos.feature.shared.controller.CariCustomerController
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.models.CustomerModel

@Composable
fun CariCustomer(
    autoFocus: Boolean = true,
    onClose: (() -> Unit)? = {},
    onItemClick: (customer: CustomerModel) -> Unit
) {
    val scope = rememberCoroutineScope()
    val repositorySwitcher = LocalRepositorySwitcher.current
    // Keying on repositorySwitcher gives a fresh controller per switcher, which also restarts
    // every effect below that is keyed on controller.
    val controller = remember(repositorySwitcher) {
        CariCustomerController(repositorySwitcher = repositorySwitcher)
    }
    val inputCustomerFocus = remember { FocusRequester() }
    val listCustomerState = rememberLazyListState()
    var sheetTambahCustomer by remember { mutableStateOf(false) }
    val modalBottomSheetTambahState =
        rememberModalBottomSheetState(skipPartiallyExpanded = true)

    LaunchedEffect(Unit) {
        // Wait one frame so the input is attached before requesting focus
        withFrameNanos { }

        // A hardware keyboard forces focus even when autoFocus is false.
        if (AppViewportState.isHardwareKeyboardAvailable || autoFocus) {
            inputCustomerFocus.requestFocus()
        }
    }

    LaunchedEffect(controller) {
        // snapshotFlow emits on each text change, and debounce(300) forwards only text left
        // unchanged for 300 ms. collectLatest cancels a still-running call when newer text
        // arrives, so typing "ab" quickly gives one call with "ab".
        snapshotFlow { controller.searchInput.text }
            .debounce(300)
            .collectLatest { text ->
                controller.pakaiPencarianTertunda(text)
            }
    }

    LaunchedEffect(controller) {
        controller.muatAwal()
    }

    // This also runs on first composition, alongside muatAwal, and again each time currentPage or
    // searchTerm changes.
    LaunchedEffect(controller, controller.currentPage, controller.searchTerm) {
        controller.muatHalaman(senyap = true)
    }

    LaunchedEffectIsyarat(jedaMs = 4000) {
        controller.muatSnapshot(senyap = true)
    }

    CariCustomerView(
        controller = controller,
        focusSearch = inputCustomerFocus,
        listState = listCustomerState,
        onTutup = { onClose?.invoke() },
        onPilihItem = onItemClick,
        onTambahCustomer = { sheetTambahCustomer = true },
        modifier = Modifier
    )

    // The sheet stays composed only while the flag is true, and both onDismiss and onBack clear
    // it.
    if (sheetTambahCustomer) {
        CommonResponsiveSheet(
            onDismiss = { sheetTambahCustomer = false },
            sheetState = modalBottomSheetTambahState,
            desktopMaxWidth = .60f
        ) {
            Surface(
                modifier = Modifier
                    .padding(16.dp)
                    .clickable(enabled = false) {},
                shape = RoundedCornerShape(16.dp),
                color = MaterialTheme.colorScheme.surface,
                tonalElevation = 4.dp
            ) {
                CustomerScreen(
                    onBack = {
                        sheetTambahCustomer = false
                        scope.launch {
                            controller.muatSnapshot(senyap = false)
                        }
                    },
                    false
                )
            }
        }
    }
}
