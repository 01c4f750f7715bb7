/*
 * Toggles kategori: choosing the current value t clears it to empty, otherwise selects t.
 */
package snr.keikopos.feature.ppob

import androidx.compose.runtime.MutableState

internal class SheetMassalKategoriAction(private val t: String, private val kategori: MutableState<String>) : () -> Unit {
    override operator fun invoke() {
        kategori.value = if (kategori.value == t) "" else t
    }
}
