package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

/**
 * Menampilkan notifikasi sukses simpan data.
 *
 * @param snackbarHostState Host snackbar.
 * @param isEdit True = pesan "berhasil diupdate", false = "berhasil disimpan".
 */
suspend fun tampilkanNotifikasiSimpanSupplier(
    snackbarHostState: SnackbarHostState,
    isEdit: MutableState<Boolean>
) {
    val pesan = if (isEdit.value) "Data berhasil diupdate" else "Data berhasil disimpan"
    // Suspends until the snackbar is dismissed, so the caller resumes only after that.
    snackbarHostState.showSnackbar(pesan)
}
