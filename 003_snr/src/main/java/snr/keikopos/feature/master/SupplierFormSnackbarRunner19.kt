package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState

// Snackbar penolakan untuk baris pemegang kode yang tidak dikenal.
internal suspend fun supplierFormSnackbarRunner19(snackbarHostState: SnackbarHostState) {
    // showSnackbar suspends until the snackbar is dismissed, so the caller waits here.
    snackbarHostState.showSnackbar("Baris pemegang kode tidak diketahui — pakai kode lain.")
}
