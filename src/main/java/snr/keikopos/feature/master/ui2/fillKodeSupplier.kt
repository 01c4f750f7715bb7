/*
 * Sets up the supplier kode, then moves focus to focusNama.
 */
package snr.keikopos.feature.master.ui2

import androidx.compose.ui.focus.FocusRequester
import snr.keikopos.feature.master.controller.SupplierController

private suspend fun fillKodeSupplier(
    controller: SupplierController,
    focusNama: FocusRequester
) {
    // An empty kode calls generateKodeOtomatis; any other value goes through enterKodeSupplier.
    if (controller.supplier.kode.isEmpty()) controller.generateKodeOtomatis() else controller.enterKodeSupplier()
    focusNama.requestFocus()
}
