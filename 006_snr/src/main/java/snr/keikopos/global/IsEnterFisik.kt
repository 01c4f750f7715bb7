package snr.keikopos.global

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key

/** The Enter key of the keyboard or of its number pad. */
fun isEnterFisik(event: KeyEvent): Boolean = event.key == Key.Enter || event.key == Key.NumPadEnter
