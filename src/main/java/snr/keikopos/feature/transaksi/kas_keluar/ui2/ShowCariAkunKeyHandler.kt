/*
 * Key handler that sets the shared showCariAkun state to true on F5, or on an event isEnterFisik
 * accepts.
 */
package snr.keikopos.feature.transaksi.kas_keluar.ui2

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key
import snr.keikopos.global.isEnterFisik

internal class ShowCariAkunKeyHandler(
    private val showCariAkun: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        // Either key counts only on KeyDown. This handler only ever writes true, so the flag stays
        // set until something else clears it.
        return if (
            event.type == KeyEventType.KeyDown &&
            (event.key == Key.F5 || isEnterFisik(event))
        ) {
            // Writing the MutableState makes composables that read showCariAkun recompose.
            showCariAkun.value = true
            true
        } else {
            false
        }
    }
}
