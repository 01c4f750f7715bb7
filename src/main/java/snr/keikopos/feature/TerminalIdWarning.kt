package snr.keikopos.feature

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.global.ToastLevel

/**
 * Logic: terminal ID tidak valid.
 * - Set toast level ke Warning.
 * - Tampilkan snackbar dengan pesan standar.
 */
internal suspend fun showTerminalIdWarning(
    snackbarHostState: SnackbarHostState,
    toastLevel: MutableState<ToastLevel>
) {
    // Level is set before showSnackbar, which suspends until dismissed, so it applies to this
    // message.
    toastLevel.value = ToastLevel.Warning
    snackbarHostState.showSnackbar("Terminal ID harus 2 karakter (A-Z atau 0-9)")
}
