/*
 * Row tap handler that writes its row into targetEdit, replacing any earlier edit target.
 */
package snr.keikopos.feature.ppob

import androidx.compose.runtime.MutableState

internal class PilihEditAction(private val b: BarisTampilPpob, private val targetEdit: MutableState<BarisTampilPpob?>) : () -> Unit {
    override operator fun invoke() {
        targetEdit.value = b
    }
}
