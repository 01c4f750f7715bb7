/*
 * Downloads one tenant's data with unduhDataTenant, reports a fraction-based progress to Compose
 * state, then refreshes the tenant list. The email and progress states are cleared after the call,
 * before any error is recorded.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.runtime.MutableState
import snr.keikopos.feature.tenant.PindahTenant
import snr.keikopos.feature.tenant.TenantPilihan
import snr.keikopos.feature.tenant.unduhDataTenant

/**
 * Unduh data tenant [email], lalu muat ulang daftar tenant.
 */
private suspend fun unduhTenantAction(
    email: String,
    unduhTenantEmail: MutableState<String?>,
    unduhTenantPersen: MutableState<Float?>,
    galatPindahTenant: MutableState<String?>,
    daftarTenant: MutableState<List<TenantPilihan>>,
) {
    unduhTenantEmail.value = email
    unduhTenantPersen.value = 0f
    galatPindahTenant.value = null
    // The callback turns counts into a 0..1 fraction, e.g. 250 of 1000 gives 0.25. A total of 0 or
    // less yields null instead of dividing, and coerceIn caps overshoot, e.g. 1100 of 1000 gives
    // 1.0.
    val err = unduhDataTenant(
        email,
        { terunduh, total ->
            unduhTenantPersen.value =
                if (total > 0) (terunduh.toDouble() / total).toFloat().coerceIn(0f, 1f) else null
        },
    )
    // These states are reset whether or not unduhDataTenant returned an error.
    unduhTenantEmail.value = null
    unduhTenantPersen.value = null
    if (err != null) galatPindahTenant.value = "Unduh gagal: $err"
    // The list is reloaded from PindahTenant.daftar() even after a failed download.
    daftarTenant.value = PindahTenant.daftar()
}
