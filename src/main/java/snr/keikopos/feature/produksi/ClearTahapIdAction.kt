/*
 * Closes the stage editor by setting editTahapId to null when invoked.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

internal class ClearTahapIdAction(
    private val editTahapId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        editTahapId.value = null
    }
}
