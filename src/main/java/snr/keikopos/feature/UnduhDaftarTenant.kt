/*
 * Downloads the tenant data for an email and publishes its progress to Compose states. It then
 * either stores an error message or reloads the tenant list.
 */
package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import snr.keikopos.feature.tenant.PindahTenant
import snr.keikopos.feature.tenant.TenantPilihan
import snr.keikopos.feature.tenant.unduhDataTenant

internal suspend fun unduhDaftarTenant(
    email: String,
    unduhTenantEmail: MutableState<String?>,
    unduhTenantPersen: MutableState<Float?>,
    galatUnduhTenant: MutableState<String?>,
    daftarTenant: MutableState<List<TenantPilihan>>,
) {
    unduhTenantEmail.value = email
    unduhTenantPersen.value = 0f

    galatUnduhTenant.value = null
    // Progress is received divided by total, clamped to 0..1, so 30 of 120 gives 0.25. A zero
    // total gives null.
    val hasil = unduhDataTenant(email) { diterima, total ->
        unduhTenantPersen.value = if (total > 0) {
            (diterima.toDouble() / total.toDouble()).toFloat().coerceIn(0f, 1f)
        } else {
            null
        }
    }
    unduhTenantEmail.value = null
    unduhTenantPersen.value = null

    // A non-null result is treated as the failure text.
    if (hasil != null) {
        galatUnduhTenant.value = "Unduh gagal: $hasil"
    } else {
        daftarTenant.value = PindahTenant.daftar()
    }
}
