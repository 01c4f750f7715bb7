package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import snr.keikopos.models.SupplierModel

/** Isi kode (auto-generate atau tekan manual) lalu pindahkan fokus ke nama. */
internal suspend fun fillSupplierCodeAndFocusName(
    getAutoCode: suspend () -> Unit,
    enterKodeSupplier: suspend () -> Unit,
    focusNama: FocusRequester,
    supplierItem: MutableState<SupplierModel>
) {
    // An empty code means none was entered, so one is generated. Otherwise the existing code goes
    // through the manual-entry path.
    if (supplierItem.value.kode.isEmpty()) {
        getAutoCode()
    } else {
        enterKodeSupplier()
    }
    // Focus moves to the name field in both branches.
    focusNama.requestFocus()
}
