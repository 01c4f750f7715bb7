/*
 * Updates the shared level state before calling showSnackbar, so the level is already set when the
 * message appears.
 */
package snr.sollero.feature.master.ui2

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.global.ToastLevel

internal suspend fun showToastSnackbarBranch(
    lvl: ToastLevel,
    snackbarHostState: SnackbarHostState,
    msg: String,
    toastLevelState: MutableState<ToastLevel>,
) {
    toastLevelState.value = lvl
    snackbarHostState.showSnackbar(msg)
}
