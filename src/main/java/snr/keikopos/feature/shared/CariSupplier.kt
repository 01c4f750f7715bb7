/*
 * Renders a supplier search screen whose state lives in a CariSupplierController that is rebuilt
 * whenever the repository switcher changes. Typed text reaches the controller only after a pause
 * in typing. A change of page or search term triggers a load with senyap false, and
 * LaunchedEffectIsyarat with jedaMs of 4000 triggers one with senyap true. The add-supplier sheet
 * is shown only while a local flag is set, and closing it through its back action reloads the
 * current page.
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
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.feature.master.SupplierScreen
import snr.keikopos.feature.shared.controller.CariSupplierController
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.models.SupplierModel

@Composable
fun CariSupplier(
    autoFocus: Boolean = true,
    onClose: () -> Unit = {},
    onItemClick: (SupplierModel) -> Unit
) {
    val scope = rememberCoroutineScope()
    val repoSwitcher = LocalRepositorySwitcher.current
    // Keyed on repoSwitcher, so a new switcher yields a new controller, and every effect keyed on
    // the controller restarts against it.
    val controller = remember(repoSwitcher) {
        CariSupplierController(repoSwitcher)
    }
    val focusRequester = remember { FocusRequester() }
    val lazyListState = rememberLazyListState()

    var showAddSupplierDialog by remember { mutableStateOf(false) }
    // skipPartiallyExpanded true makes the sheet open straight to full height, with no half-open
    // stop.
    val addSupplierSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Keyed on Unit, so this runs once per entry into composition, and a later change of autoFocus
    // does not refocus.
    LaunchedEffect(Unit) {
        if (autoFocus) {
            // Wait one frame so the field is attached before requesting focus
            withFrameNanos { }
            focusRequester.requestFocus()
        }
    }

    LaunchedEffect(controller) {
        // Typing "abc" with gaps under 300 ms emits once, with "abc", after the last key;
        // collectLatest drops a handling still running when newer text arrives.
        snapshotFlow { controller.searchInput.text }
            .debounce(300)
            .collectLatest { raw ->
                controller.pakaiPencarianTertunda(raw)
            }
    }

    // A change to any key cancels a load still in progress and starts a new one for the current
    // page and term.
    LaunchedEffect(controller, controller.currentPage, controller.searchTerm) {
        controller.muatHalaman(senyap = false)
    }

    LaunchedEffectIsyarat(
        jedaMs = 4000L
    ) {
        controller.muatHalaman(senyap = true)
    }

    CariSupplierView(
        controller = controller,
        focusRequester = focusRequester,
        lazyListState = lazyListState,
        onClose = onClose,
        onItemClick = onItemClick,
        onAddSupplierClick = { showAddSupplierDialog = true },
        modifier = Modifier
    )

    // The flag is set only through the view's add callback and cleared by dismiss, back or a
    // selection in the sheet.
    if (showAddSupplierDialog) {
        CommonResponsiveSheet(
            onDismiss = { showAddSupplierDialog = false },
            sheetState = addSupplierSheetState,
            desktopMaxWidth = 0.6f
        ) {
            Surface(
                modifier = Modifier
                    .padding(16.dp)
                    .clickable(
                        enabled = false,
                        onClick = {}
                    ),
                shape = RoundedCornerShape(16.dp),
                color = MaterialTheme.colorScheme.surface,
                tonalElevation = 4.dp
            ) {
                // The reload runs in scope, which outlives the sheet, so it still completes after
                // the flag removes the sheet from composition.
                SupplierScreen(
                    onBack =
                        {
                            showAddSupplierDialog = false
                            scope.launch {
                                controller.muatHalaman(senyap = true)
                            }
                        },
                    showList = false,
                    onClickList = { selectedSupplier ->
                        onItemClick(selectedSupplier)
                        showAddSupplierDialog = false
                    }
                )
            }
        }
    }
}
