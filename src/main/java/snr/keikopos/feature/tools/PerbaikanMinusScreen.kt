/*
 * Hosts PerbaikanMinusSheet in a full-size Box and sends the sheet's messages to a snackbar at the
 * bottom. onBack goes straight to the sheet, so the sheet decides when the screen closes.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel

/** Tools → Perbaiki Nilai Minus: the repair sheet over an empty page that shows its reports; closing the sheet goes back. */
@Composable
fun PerbaikanMinusScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    Box(Modifier.fillMaxSize()) {
        // The trailing lambda is the sheet's reporting callback; each message passes through
        // showToast with its level.
        PerbaikanMinusSheet(onBack) { pesan, level -> showToast(scope, toastLevel, snackbarHostState, pesan, level) }
        // Declared after the sheet, so the snackbar is drawn on top of it.
        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter)) { CustomToastSnackbar(it, toastLevel.value) }
    }
}
