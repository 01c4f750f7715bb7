/*
 * Stores a typed stage fee through saringDigit and marks the fee as manual, which stops
 * AdminTahapInput from overwriting it.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

internal class FeeTahapInput(
    private val editFeeTahap: MutableState<String>,
    private val editFeeManual: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        editFeeTahap.value = saringDigit(value)
        editFeeManual.value = true
    }
}
