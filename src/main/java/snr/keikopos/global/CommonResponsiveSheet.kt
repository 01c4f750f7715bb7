/*
 * Shows content either as a dialog or as a ModalBottomSheet, depending on useDesktopDialog, which
 * defaults to the dialog. Both paths call the same onDismiss. The dialog's width is
 * desktopMaxWidth as a fraction of the window.
 */
package snr.keikopos.global

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * A bottom sheet, or on a wide desktop window a dialog of desktopMaxWidth of the window's width.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommonResponsiveSheet(
    onDismiss: () -> Unit,
    sheetState: SheetState,
    modifier: Modifier = Modifier,
    desktopTopAlignedOnExpandedTablet: Boolean = false,
    useDesktopDialog: Boolean = true,
    desktopMaxWidth: Float = 0.6f,
    content: @Composable ColumnScope.() -> Unit,
) {
    // sheetState is used only on the bottom-sheet path.
    if (useDesktopDialog) {
        // Turning off the platform default width lets the Surface's width fraction take effect.
        Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // For example, 0.6f gives a 1000 dp window a 600 dp dialog. The caller's modifier is
            // applied here on the dialog path and to the sheet otherwise.
            Surface(modifier.fillMaxWidth(desktopMaxWidth), shape = androidx.compose.material3.MaterialTheme.shapes.large) {
                Column(content = content)
            }
        }
    } else {
        ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState, modifier = modifier, content = content)
    }
}
