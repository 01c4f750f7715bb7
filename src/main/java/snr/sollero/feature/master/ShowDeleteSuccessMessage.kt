/*
 * Shows a fixed delete-success snackbar and suspends until it is dismissed or times out.
 */
package snr.sollero.feature.master

import androidx.compose.material3.SnackbarHostState

internal suspend fun showDeleteSuccessMessage(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Hak Akses berhasil dihapus")
}
