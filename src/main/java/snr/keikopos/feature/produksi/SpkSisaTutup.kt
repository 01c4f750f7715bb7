/*
 * Stores the result of hitungSisaTutupSpk for the given order in the state holder, replacing any
 * earlier value.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity

suspend fun spkSisaTutup(
    tSpk: ProductionOrderEntity,
    sisaTutup: MutableState<SisaTutupSpk?>,
) {
(sisaTutup).value = hitungSisaTutupSpk(tSpk)
}
