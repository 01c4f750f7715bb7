/*
 * Shows a small outline-coloured shortcut hint label, and renders nothing unless a hardware
 * keyboard is reported available.
 */
package snr.keikopos.feature.shared

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import snr.keikopos.global.AppViewportState

/** Teks bantuan shortcut keyboard — hanya tampil bila keyboard fisik tersedia. */
@Composable
fun KeyboardHint(
    text: String,
    modifier: Modifier = Modifier
) {
    // Returning early emits no Text at all, so the caller's modifier takes no space either.
    if (!AppViewportState.isHardwareKeyboardAvailable) return
    Text(
        text = text,
        modifier = modifier,
        color = MaterialTheme.colorScheme.outline,
        style = MaterialTheme.typography.labelSmall
    )
}
