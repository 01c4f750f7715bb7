/*
 * Shows a fixed warning-level message: it sets the shared toast level to Warning and suspends
 * until the snackbar host dismisses the text.
 */
package snr.sollero.feature.master.ui2

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.global.ToastLevel

internal suspend fun showUnknownCodeSnackbar(
    snackbarHostState: SnackbarHostState,
    toastLevelState: MutableState<ToastLevel>,
) {
    toastLevelState.value = ToastLevel.Warning
    snackbarHostState.showSnackbar(
        "Baris pemegang kode tidak diketahui — pakai kode lain.",
    )
}
