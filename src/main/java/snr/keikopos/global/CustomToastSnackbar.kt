/*
 * Draws a Material snackbar whose container and content colours follow a ToastLevel. Danger uses
 * the theme's error container, and Info and Hidden share the secondary container. Warning and
 * Success use fixed colours that do not change with the theme.
 */
package snr.keikopos.global

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** A snackbar coloured by its level. */
@Composable
fun CustomToastSnackbar(data: SnackbarData, level: ToastLevel) {
    val c = MaterialTheme.colorScheme
    val (latar, teks) = when (level) {
        ToastLevel.Danger -> c.errorContainer to c.onErrorContainer
        ToastLevel.Warning -> Color(0xFFFFE0B2) to Color(0xFF4E2600)
        ToastLevel.Info, ToastLevel.Hidden -> c.secondaryContainer to c.onSecondaryContainer
        ToastLevel.Success -> Color(0xFFC8E6C9) to Color(0xFF0B3D0F)
    }
    Snackbar(data, containerColor = latar, contentColor = teks)
}
