/*
 * Input handler for a stage's admin amount that stores the value passed through saringDigit and
 * may refresh the fee.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

internal class AdminTahapInput(
    private val feeOtomatis: () -> String,
    private val editAdminTahap: MutableState<String>,
    private val editFeeManual: MutableState<Boolean>,
    private val editFeeTahap: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        editAdminTahap.value = saringDigit(value)
        // A fee the user typed stays untouched; otherwise feeOtomatis is read again after the
        // admin change.
        if (!editFeeManual.value) editFeeTahap.value = feeOtomatis()
    }
}
