package snr.keikopos.feature.shared.controller

import snr.keikopos.models.v_BarangModel

private suspend fun CariBarangController.muatSnapshot4(
    siapkan: suspend () -> List<v_BarangModel>
): List<v_BarangModel> {
    // Returns whatever siapkan produces, without filtering or caching.
    return siapkan()
}
