package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState

import snr.keikopos.db.entities.BarangVarianEntity

/**
 * Memulai edit baris varian yang diklik: salin atribut baris ke field form lalu tampilkan panel form.
 * Harga dan stok yang tidak positif dikosongkan; nilai positif dibulatkan ke bawah lewat `toLong()`.
 */
internal class BarangVarianIsiForm(
    private val varian: BarangVarianEntity,
    private val editId: MutableState<String?>,
    private val formAtribut1: MutableState<String>,
    private val formNilai1: MutableState<String>,
    private val formAtribut2: MutableState<String>,
    private val formNilai2: MutableState<String>,
    private val formBarcode: MutableState<String>,
    private val formHarga: MutableState<String>,
    private val formStok: MutableState<String>,
    private val showForm: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        editId.value = varian.id
        formAtribut1.value = varian.atribut1 ?: ""
        formNilai1.value = varian.nilai1 ?: ""
        formAtribut2.value = varian.atribut2 ?: ""
        formNilai2.value = varian.nilai2 ?: ""
        formBarcode.value = varian.barcode ?: ""
        // A null or non-positive harga leaves the field empty. toLong() truncates, so 12500.75
        // shows as "12500".
        formHarga.value = if ((varian.harga ?: 0.0) > 0.0) (varian.harga ?: 0.0).toLong().toString() else ""
        // Zero or negative stock shows an empty field rather than "0". A positive fraction is
        // truncated, so 3.9 shows "3".
        formStok.value = if (varian.stok > 0.0) varian.stok.toLong().toString() else ""
        // Set after every field holds this row's values.
        showForm.value = true
    }
}
