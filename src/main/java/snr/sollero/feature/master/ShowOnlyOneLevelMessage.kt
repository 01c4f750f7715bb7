/*
 * Shows a fixed snackbar refusing deletion when only one access level exists, and suspends until
 * it is dismissed.
 */
package snr.sollero.feature.master

import androidx.compose.material3.SnackbarHostState

internal suspend fun showOnlyOneLevelMessage(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Hanya ada 1 Level Akses. Tidak bisa dihapus.")
}
