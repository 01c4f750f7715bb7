/*
 * Has the same body as showSupplierToast: it records the level, then shows msg as a snackbar.
 */
package snr.keikopos.feature.master.ui2

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.global.ToastLevel

internal suspend fun showSupplierToastAlt(
    lvl: ToastLevel,
    snackbarHostState: SnackbarHostState,
    msg: String,
    toastLevel: MutableState<ToastLevel>
) {
    toastLevel.value = lvl
    // showSnackbar suspends until the snackbar is dismissed, so the calling coroutine waits here.
    snackbarHostState.showSnackbar(msg)
}
