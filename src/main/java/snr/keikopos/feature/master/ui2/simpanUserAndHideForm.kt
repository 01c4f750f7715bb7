/*
 * Saves the user through the controller and hides the mobile form only when the save returns true.
 */
package snr.keikopos.feature.master.ui2

import androidx.compose.runtime.MutableState
import snr.keikopos.feature.master.controller.UserController

internal suspend fun simpanUserAndHideForm(controller: UserController, showMobileForm: MutableState<Boolean>) {
    if (controller.simpanUser()) showMobileForm.value = false
}
