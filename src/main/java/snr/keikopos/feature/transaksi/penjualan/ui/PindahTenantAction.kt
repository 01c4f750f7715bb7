/*
 * Runs a tenant switch through pindahTenantLengkap and mirrors its progress and outcome into
 * Compose MutableState holders the UI reads. The email goes into sedangPindahTenant before the
 * suspend call and is cleared after the result is handled.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.runtime.MutableState
import snr.keikopos.feature.tenant.HasilPindahTenant
import snr.keikopos.feature.tenant.pindahTenantLengkap
import snr.keikopos.feature.tenant.teksProgresUnduh

/**
 * Pindah ke tenant [email] dan catat status, progres serta galatnya ke state UI.
 */
private suspend fun pindahTenantLengkapAction(
    email: String,
    sedangPindahTenant: MutableState<String?>,
    galatPindahTenant: MutableState<String?>,
    progresPindahTenant: MutableState<String?>,
    tampilkanPilihTenant: MutableState<Boolean>,
) {
    sedangPindahTenant.value = email
    // Error and progress are reset before the call so text from an earlier attempt does not
    // linger.
    galatPindahTenant.value = null
    progresPindahTenant.value = null
    // Both callbacks write the same progress state: plain text messages go in directly, while
    // download counts are first formatted by teksProgresUnduh.
    when (val hasil = pindahTenantLengkap(
        email,
        { teks -> progresPindahTenant.value = teks },
        { terunduh, total ->
            progresPindahTenant.value = teksProgresUnduh(terunduh, total)
        },
    )) {
        is HasilPindahTenant.Sukses -> {
            // Only success closes the picker; both failure branches leave tampilkanPilihTenant
            // unchanged and set galatPindahTenant instead.
            tampilkanPilihTenant.value = false
        }
        is HasilPindahTenant.Gagal ->
            galatPindahTenant.value = hasil.pesan
        is HasilPindahTenant.ButuhUnduh ->
            galatPindahTenant.value = "Data tenant belum ada di PC ini dan gagal diunduh."
    }
    sedangPindahTenant.value = null
}
