/*
 * Keeps only digits, dots and commas from typed text and stores the result as the serah price
 * being edited.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

internal class SerahValueFilter(
    private val editingSerahValue: MutableState<String>,
) : (String) -> Unit {
    /**
     * Replaces the whole value on each call, so input with no allowed characters leaves an empty
     * string.
     */
    override fun invoke(value: String) {
        // Keeps digits, '.' and ','; "Rp 1.500" becomes "1.500".
        editingSerahValue.value = value.filter { it.isDigit() || it == '.' || it == ',' }
    }
}
