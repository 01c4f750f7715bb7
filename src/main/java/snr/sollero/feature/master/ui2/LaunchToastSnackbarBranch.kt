/*
 * Wraps showToastSnackbarBranch in a coroutine launched on the given scope and returns at once
 * while the snackbar waits and shows.
 */
package snr.sollero.feature.master.ui2

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.ToastLevel

internal fun launchToastSnackbarBranch(
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    toastLevelState: MutableState<ToastLevel>,
    msg: String,
    lvl: ToastLevel,
) {
    // Each call starts its own coroutine, and SnackbarHostState shows one message at a time, so
    // later calls suspend until earlier ones are dismissed.
    scope.launch {
        showToastSnackbarBranch(
            lvl = lvl,
            snackbarHostState = snackbarHostState,
            msg = msg,
            toastLevelState = toastLevelState,
        )
    }
}
