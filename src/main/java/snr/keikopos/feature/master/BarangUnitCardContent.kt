/*
 * Shows one serial unit as a single text line with Ubah and Hapus buttons, and fills the unit form
 * for editing. The form fields, the open flag and the pending delete id are MutableState holders
 * owned by the caller, so what these functions write shows up in the caller's form and dialog.
 * startEdit copies a unit into those holders and opens the form.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.ui2.components.ErpButton

/** One serial unit in its card: barcode, name, stock, price, production code and location, with Ubah and Hapus. */
@Composable
fun BarangUnitCardContent(
    unit: BarangUnitEntity,
    editId: MutableState<String?>,
    formBarcode: MutableState<String>,
    formNama: MutableState<String>,
    formStok: MutableState<String>,
    formHarga: MutableState<String>,
    formKodeProduksi: MutableState<String>,
    formLokasi: MutableState<String>,
    showForm: MutableState<Boolean>,
    showDeleteConfirmId: MutableState<String?>,
) {
    // The text takes the leftover width, so both compact buttons keep their size beside it.
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // A null barcode, name, production code or location prints as nothing, and a null price
        // prints as Rp 0.
        Text("${unit.barcode.orEmpty()}  ${unit.nama.orEmpty()}  stok ${unit.stok}  Rp ${formatThousandSeparator(unit.harga ?: 0.0)}" +
            "  ${unit.kodeProduksi.orEmpty()}  ${unit.lokasi.orEmpty()}", Modifier.weight(1f))
        // The action gets every form holder, so editing can reach the same form the caller shows.
        ErpButton("Ubah Unit", StartEditAction(unit, editId, formBarcode, formNama, formStok, formHarga, formKodeProduksi, formLokasi, showForm), compact = true)
        // Only the pending-id holder is passed here, not the form states.
        ErpButton("Hapus Unit", ShowDeleteConfirmAction(unit, showDeleteConfirmId), compact = true)
    }
}

/** Fills the unit form from [unit] and opens it for editing. */
fun startEdit(
    editId: MutableState<String?>, formBarcode: MutableState<String>, formNama: MutableState<String>, formStok: MutableState<String>,
    formHarga: MutableState<String>, formKodeProduksi: MutableState<String>, formLokasi: MutableState<String>, showForm: MutableState<Boolean>,
    unit: BarangUnitEntity,
) {
    editId.value = unit.id
    formBarcode.value = unit.barcode.orEmpty()
    formNama.value = unit.nama.orEmpty()
    formStok.value = unit.stok.toString()
    // The price goes into the form with thousand separators, as on the card, and a null price
    // becomes the formatted zero.
    formHarga.value = formatThousandSeparator(unit.harga ?: 0.0)
    formKodeProduksi.value = unit.kodeProduksi.orEmpty()
    formLokasi.value = unit.lokasi.orEmpty()
    // Set last, so the form opens only after every field holds this unit's values.
    showForm.value = true
}
