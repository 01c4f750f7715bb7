/*
 * Passes the current user item's id to the controller's user-code entry.
 */
package snr.keikopos.feature.master.ui2

import snr.keikopos.feature.master.controller.UserController

internal suspend fun enterUserCode(controller: UserController) {
    controller.enterKodeUser(controller.userItem.userId)
}
