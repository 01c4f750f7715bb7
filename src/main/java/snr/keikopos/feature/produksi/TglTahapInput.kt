/*
 * Stores the typed stage date text exactly as entered, with no filtering.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

internal class TglTahapInput(
    private val editTglTahap: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        editTglTahap.value = value
    }
}
