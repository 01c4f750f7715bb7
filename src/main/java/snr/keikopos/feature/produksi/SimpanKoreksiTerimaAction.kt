/*
 * Saves a correction to a received production stage: it reads the edited price, fee, date, kirim
 * and admin fields, closes the editor, and then hands the values to simpanKoreksiTerima in a new
 * coroutine.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionResultEntity

internal class SimpanKoreksiTerimaAction(
    private val result: ProductionResultEntity,
    private val scope: CoroutineScope,
    private val editHargaTahap: MutableState<String>,
    private val editFeeTahap: MutableState<String>,
    private val editTglTahap: MutableState<String>,
    private val editKirimTahap: MutableState<String>,
    private val editAdminTahap: MutableState<String>,
    private val editTahapId: MutableState<String?>,
    private val simpanKoreksiTerima: suspend (ProductionOrderEntity, ProductionResultEntity, Double, Double, String, Double, Double) -> Unit,
    private val item: ProductionOrderEntity,
) : () -> Unit {
    override fun invoke() {
        val tahap = result
        // The amounts go through parseAngka, while the date text is passed on unchanged.
        val harga = parseAngka(editHargaTahap.value)
        val fee = parseAngka(editFeeTahap.value)
        val tgl = editTglTahap.value
        val kirim = parseAngka(editKirimTahap.value)
        val admin = parseAngka(editAdminTahap.value)
        // The editor closes before the save starts, so it closes even if the save is slow or
        // fails.
        editTahapId.value = null
        // The values were read before the launch, so the save uses the field contents as they were
        // when this ran.
        scope.launch { simpanKoreksiTerima(item, tahap, harga, fee, tgl, kirim, admin) }
    }
}
