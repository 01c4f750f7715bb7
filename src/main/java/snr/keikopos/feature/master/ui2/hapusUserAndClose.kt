/*
 * Deletes a user through the controller, then hides the mobile form and the delete dialog.
 */
package snr.keikopos.feature.master.ui2

import androidx.compose.runtime.MutableState
import snr.keikopos.feature.master.controller.UserController

internal suspend fun hapusUserAndClose(controller: UserController, showMobileForm: MutableState<Boolean>, showDeleteDialog: MutableState<Boolean>) {
    // When the delete returns false, both stay shown.
    if (controller.hapusUser()) {
        showMobileForm.value = false
        showDeleteDialog.value = false
    }
}
