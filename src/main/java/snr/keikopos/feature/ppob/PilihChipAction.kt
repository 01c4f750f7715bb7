/*
 * Chip tap handler that toggles the selected type and always clears the selected brand.
 */
package snr.keikopos.feature.ppob

import androidx.compose.runtime.MutableState
import snr.keikopos.shared.ppob.GrupPpob

internal class PilihChipAction(private val g: GrupPpob, private val tipeTerpilih: MutableState<String>, private val merekTerpilih: MutableState<String>) : () -> Unit {
    override operator fun invoke() {
        tipeTerpilih.value =
            if (tipeTerpilih.value.equals(g.nama, ignoreCase = true)) "" else g.nama
        merekTerpilih.value = "" // ganti induk, mereknya ikut reset
    }
}
