/*
 * Stores the stage's kirim amount after passing the typed text through saringDigit.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

internal class KirimTahapInput(
    private val editKirimTahap: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        editKirimTahap.value = saringDigit(value)
    }
}
