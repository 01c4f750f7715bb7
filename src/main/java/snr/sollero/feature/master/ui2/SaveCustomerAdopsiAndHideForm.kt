/*
 * Saves the adopsi id for idPemegang through the controller, then clears the showMobileForm flag
 * so the form is hidden.
 */
package snr.sollero.feature.master.ui2

import androidx.compose.runtime.MutableState
import snr.keikopos.feature.master.controller.CustomerController
import snr.keikopos.global.ToastLevel

suspend fun saveCustomerAdopsiAndHideForm(controller: CustomerController, idPemegang: String, notifyUser: suspend (String, ToastLevel) -> Unit, showMobileForm: MutableState<Boolean>) {
    // The lambda relays each message and level unchanged to notifyUser; if this call throws, the
    // form is left shown.
    controller.saveCustomerAdopsiId(idPemegang, { pesan, level -> notifyUser(pesan, level) })
    // Close the mobile form once the save has finished
    showMobileForm.value = false
}
