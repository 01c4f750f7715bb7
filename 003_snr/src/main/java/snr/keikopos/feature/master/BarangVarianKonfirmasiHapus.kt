package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState

import snr.keikopos.db.entities.BarangVarianEntity

/**
 * Tombol hapus tiap baris varian: menyimpan id baris ke [showDeleteConfirmId] agar dialog
 * konfirmasi muncul.
 */
internal class BarangVarianKonfirmasiHapus(
    private val varian: BarangVarianEntity,
    private val showDeleteConfirmId: MutableState<String?>,
) : () -> Unit {

    override fun invoke() {
        // Only the id is stored here, and the row is not deleted by this call.
        showDeleteConfirmId.value = varian.id
    }
}
