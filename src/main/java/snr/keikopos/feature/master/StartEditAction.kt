/*
 * Binds one unit and the edit form's state holders into a no-argument function that can be passed
 * as a click callback; nothing changes until invoke runs.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BarangUnitEntity

// Opens the form pre-filled with the given unit for editing.
internal class StartEditAction(
    private val unit: BarangUnitEntity,
    private val editId: MutableState<String?>,
    private val formBarcode: MutableState<String>,
    private val formNama: MutableState<String>,
    private val formStok: MutableState<String>,
    private val formHarga: MutableState<String>,
    private val formKodeProduksi: MutableState<String>,
    private val formLokasi: MutableState<String>,
    private val showForm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Delegates to startEdit, passing the states first and the unit last.
        startEdit(editId, formBarcode, formNama, formStok, formHarga, formKodeProduksi, formLokasi, showForm, unit)
    }
}
