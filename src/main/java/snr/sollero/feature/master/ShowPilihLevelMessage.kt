/*
 * Shows a fixed snackbar asking the user to pick a level before deleting, and suspends until it is
 * dismissed.
 */
package snr.sollero.feature.master

import androidx.compose.material3.SnackbarHostState

internal suspend fun showPilihLevelMessage(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Pilih dulu level yang mau dihapus.")
}
