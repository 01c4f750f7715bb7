/*
 * Sets showHelp to true when help is requested and otherwise leaves it unchanged.
 */
package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

private suspend fun tampilkanBantuanOtomatis(
    mintaBantuan: State<Boolean>,
    showHelp: MutableState<Boolean>,
) {
    if (mintaBantuan.value) {
        showHelp.value = true
    }
}
