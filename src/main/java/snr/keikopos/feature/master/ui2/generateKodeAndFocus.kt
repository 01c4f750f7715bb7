/*
 * Runs generateKodeOtomatis with a callback that shows each message it reports as a snackbar, then
 * focuses focusNama.
 */
package snr.keikopos.feature.master.ui2

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.feature.master.controller.SupplierController
import snr.keikopos.global.ToastLevel

private suspend fun generateKodeAndFocus(
    controller: SupplierController,
    focusNama: FocusRequester,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    toastLevel: MutableState<ToastLevel>
) {
    // Each message and level is passed to launchSupplierToastAlt, which starts a new coroutine in
    // scope, so the callback returns without waiting for the snackbar.
    controller.generateKodeOtomatis { msg, lvl ->
        launchSupplierToastAlt(scope, snackbarHostState, toastLevel, msg, lvl)
    }
    focusNama.requestFocus()
}
