/*
 * Shows a snackbar with a delete-error prefix and the exception's message, suspending until it is
 * dismissed; a null message appears as the text null.
 */
package snr.sollero.feature.master

import androidx.compose.material3.SnackbarHostState

internal suspend fun showDeleteErrorMessage(snackbarHostState: SnackbarHostState, e: Exception) {
    snackbarHostState.showSnackbar("Error Delete: ${e.message}")
}
