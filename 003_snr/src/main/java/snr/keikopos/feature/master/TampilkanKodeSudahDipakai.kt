package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import snr.keikopos.shared.repository.KodeSudahDipakaiException

/**
 * Menangani error kode sudah dipakai: tampilkan snackbar dengan pesan dari exception.
 */
suspend fun tampilkanKodeSudahDipakai(
    snackbarHostState: SnackbarHostState,
    e: KodeSudahDipakaiException
) {
    // The fallback text is used only when the exception carries no message.
    snackbarHostState.showSnackbar(e.message ?: "Kode sudah dipakai")
}
