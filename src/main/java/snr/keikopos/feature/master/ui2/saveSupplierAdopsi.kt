/*
 * Saves a supplier's adopted id through the controller, sends the controller's messages to the
 * supplier snackbar and hides the mobile form. The callback built here wraps the scope, snackbar
 * state and toast level, so the controller reports only text and level.
 */
package snr.keikopos.feature.master.ui2

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.feature.master.controller.SupplierController
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.SupplierModel

internal suspend fun saveSupplierAdopsi(
    controller: SupplierController,
    idPemegang: String,
    onResult: (SupplierModel?) -> Unit,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    toastLevel: MutableState<ToastLevel>,
    showMobileForm: MutableState<Boolean>
) {
    controller.saveSupplierAdopsiId(idPemegang, supplierAdopsiSaveCallback(scope, snackbarHostState, toastLevel), onResult)
    // Set after the save call returns, with no check of its outcome.
    showMobileForm.value = false
}

/** Messages of the adopt-id save go to the supplier snackbar. */
internal fun supplierAdopsiSaveCallback(
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    toastLevel: MutableState<ToastLevel>,
): suspend (String, ToastLevel) -> Unit = { msg, lvl -> launchSupplierToastAlt(scope, snackbarHostState, toastLevel, msg, lvl) }
