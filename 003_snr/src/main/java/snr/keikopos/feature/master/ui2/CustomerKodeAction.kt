package snr.keikopos.feature.master.ui2

import androidx.compose.ui.focus.FocusRequester

import snr.keikopos.feature.master.controller.CustomerController
import snr.keikopos.global.ToastLevel

internal class CustomerKodeAction(
    private val controller: CustomerController,
    private val focusNama: FocusRequester,
    private val notifyUser: suspend (String, ToastLevel) -> Unit
) {
    suspend fun execute() {
        // An empty or whitespace-only code gets an automatic one; otherwise the typed code is
        // entered.
        if (controller.customer.kode.isBlank()) {
            controller.generateKodeOtomatis(ToastNotifier2(notifyUser)::invoke)
        } else {
            controller.enterKodeCustomer(ToastNotifier3(notifyUser)::invoke)
        }
        // Runs after either branch finishes, moving focus to the name field.
        focusNama.requestFocus()
    }
}
