package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.SnackbarHost
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.data.SessionManager
import snr.keikopos.shared.repository.SupplierRepository

@Composable
fun SupplierScreen(
    sessionManager: SessionManager,
    supplierRepo: SupplierRepository,
    onBack: () -> Unit
) {
    // Form pane, list pane beside it on wide screens, and the snackbar host at the bottom
    @Composable
    fun supplierScreenContent() {
        // Without the list on a wide screen, the form is capped at 550dp instead of stretching
        // across the whole screen.
        Box(
            modifier = if (isWideScreen && !showList)
                Modifier.widthIn(max = 550.dp)
            else
                Modifier.fillMaxSize()
        ) {
            // The row fills the size only when the list shows; otherwise the form wraps its own
            // height.
            Row(modifier = if (showList) Modifier.fillMaxSize().padding(16.dp) else Modifier.padding(16.dp)) {
                // The form alone takes the whole row. Beside the list it takes 0.45, so with the
                // list's 0.55 the width left after the 32dp spacer splits 45/55.
                SupplierFormSection(
                    modifier = Modifier.weight(if (isWideScreen && showList) 0.45f else 1f)
                        .then(if (showList) Modifier.fillMaxHeight() else Modifier.wrapContentHeight())
                )
                if (isWideScreen && showList) {
                    Spacer(Modifier.width(32.dp))
                    SupplierListSection(
                        modifier = Modifier.weight(0.55f).fillMaxHeight()
                    )
                }
            }

            // This comes after the Row, so the Box draws snackbars above the form and list.
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp),
                snackbar = { data -> snackbarContent(toastLevel, data) }
            )
        }
    }

    // Content of the form sheet: the supplier form with its default modifier
    @Composable
    fun ColumnScope.formSheetContent() {
        SupplierFormSection()
    }
}
