/*
 * Runs one tenant switch and mirrors it into Compose states: the email marks the switch as busy,
 * callbacks update the progress text, and the result either closes the picker or sets an error.
 */
package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import snr.keikopos.feature.tenant.HasilPindahTenant
import snr.keikopos.feature.tenant.pindahTenantLengkap
import snr.keikopos.feature.tenant.teksProgresUnduh

/** Memindahkan tenant ke email yang dipilih sambil memperbarui status progres dan galat. */
internal suspend fun pindahTenant(
    email: String,
    sedangPindahTenant: MutableState<String?>,
    galatPindahTenant: MutableState<String?>,
    progresPindahTenant: MutableState<String?>,
    tampilkanPilihTenant: MutableState<Boolean>,
) {
    // Clearing the error and progress first keeps an earlier attempt's text from showing during
    // this one.
    sedangPindahTenant.value = email
    galatPindahTenant.value = null
    progresPindahTenant.value = null
    when (
        val hasil = pindahTenantLengkap(
            email,
            { progresPindahTenant.value = it },
            { t, d -> progresPindahTenant.value = teksProgresUnduh(t, d) },
        )
    ) {
        is HasilPindahTenant.Sukses -> tampilkanPilihTenant.value = false
        is HasilPindahTenant.Gagal -> galatPindahTenant.value = hasil.pesan
        is HasilPindahTenant.ButuhUnduh -> galatPindahTenant.value =
            "Data tenant belum ada di PC ini dan gagal diunduh."
    }
    // The busy and progress states are reset after all three results, while any error set above
    // stays visible.
    sedangPindahTenant.value = null
    progresPindahTenant.value = null
}
