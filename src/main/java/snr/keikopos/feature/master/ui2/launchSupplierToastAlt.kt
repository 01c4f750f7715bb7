/*
 * Follows the same launch pattern as launchSupplierToast but calls showSupplierToastAlt, and
 * generateKodeAndFocus uses it as its toast callback.
 */
package snr.keikopos.feature.master.ui2

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.ToastLevel

internal fun launchSupplierToastAlt(
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    toastLevel: MutableState<ToastLevel>,
    msg: String,
    lvl: ToastLevel
) {
    // The caller does not wait for the snackbar.
    scope.launch { showSupplierToastAlt(lvl, snackbarHostState, msg, toastLevel) }
}
