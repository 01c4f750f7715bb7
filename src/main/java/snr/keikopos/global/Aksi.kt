package snr.keikopos.global

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.shared.repository.SyncKick

/** Moves the focus once the field is laid out; a field not shown is skipped. */
suspend fun fokusAman(focusRequester: FocusRequester) {
    withFrameNanos { }
    runCatching { focusRequester.requestFocus() }
}

/** Tells the other devices that data changed: the local changes are pushed soon. */
suspend fun kirimIsyaratRefresh() = SyncKick.minta()

/** The Enter key of the keyboard or the number pad. */
fun isEnterFisik(event: KeyEvent): Boolean = event.key == Key.Enter || event.key == Key.NumPadEnter

/** Runs [aksi] when Enter is pressed in this element. */
fun Modifier.onEnterAksi(aksi: () -> Unit): Modifier = onPreviewKeyEvent {
    if (it.type == KeyEventType.KeyDown && isEnterFisik(it)) { aksi(); true } else false
}

/** A plain information message. */
fun tampilkanPesanInfoBiasa(pesan: String, scope: CoroutineScope, snackbarHostState: SnackbarHostState) {
    scope.launch { snackbarHostState.showSnackbar(pesan) }
}
