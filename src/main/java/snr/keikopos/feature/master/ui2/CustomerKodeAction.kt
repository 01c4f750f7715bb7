/*
 * Handles the action on a customer's kode: a blank kode makes the controller generate one
 * automatically, and a filled kode goes to enterKodeCustomer. In both cases focus then moves to
 * the nama field. Controller messages reach the user through wrapper classes that pass text and
 * level unchanged to the injected suspend callback.
 */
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
        // isBlank treats an empty kode and a whitespace-only kode alike, and both lead to
        // automatic generation.
        if (controller.customer.kode.isBlank()) {
            controller.generateKodeOtomatis(ToastNotifier2(notifyUser)::invoke)
        } else {
            controller.enterKodeCustomer(ToastNotifier3(notifyUser)::invoke)
        }
        // Focus moves only after the suspend controller call completes, and an exception from that
        // call skips this step.
        focusNama.requestFocus()
    }
}

internal class ToastNotifier1(
    private val notifyUser: suspend (String, ToastLevel) -> Unit
) {
    /**
     * Passes pesan and level straight to notifyUser.
     */
    suspend operator fun invoke(pesan: String, level: ToastLevel) {
        notifyUser(pesan, level)
    }
}

internal class ToastNotifier2(
    private val notifyUser: suspend (String, ToastLevel) -> Unit
) {
    suspend operator fun invoke(pesan: String, level: ToastLevel) {
        notifyUser(pesan, level)
    }
}

internal class ToastNotifier3(
    private val notifyUser: suspend (String, ToastLevel) -> Unit
) {
    suspend operator fun invoke(pesan: String, level: ToastLevel) {
        notifyUser(pesan, level)
    }
}

internal class ToastNotifier4(
    private val notifyUser: suspend (String, ToastLevel) -> Unit
) {
    suspend operator fun invoke(pesan: String, level: ToastLevel) {
        notifyUser(pesan, level)
    }
}

internal class ToastNotifier5(
    private val notifyUser: suspend (String, ToastLevel) -> Unit
) {
    suspend operator fun invoke(pesan: String, level: ToastLevel) {
        notifyUser(pesan, level)
    }
}

internal class ToastNotifier6(
    private val notifyUser: suspend (String, ToastLevel) -> Unit
) {
    suspend operator fun invoke(pesan: String, level: ToastLevel) {
        notifyUser(pesan, level)
    }
}
