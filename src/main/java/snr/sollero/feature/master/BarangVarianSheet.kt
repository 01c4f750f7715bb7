/*
 * Private helpers for a form: each one writes one value into a MutableState or moves keyboard
 * focus. The focus handlers record which field holds focus as an index in the shared idxFokus,
 * from 1 in onAtributFocused up to 7 in onLastFocused. The request handlers pass focus forward
 * from nilai2 to barcode, harga, stok and then simpan. The caller owns all the state objects and
 * FocusRequesters passed in.
 */
package snr.sollero.feature.master

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState

private fun onMenuAtributTerbukaChanged(
    menuAtributTerbuka: MutableState<Boolean>,
    it: Boolean
) {
    menuAtributTerbuka.value = it
}

private fun onAtributFocused(
    idxFokus: MutableState<Int>,
    it: FocusState
) {
    // The index is written only when focus is gained, so idxFokus keeps the last focused field
    // until another field takes focus.
    if (it.isFocused) idxFokus.value = 1
}

private fun requestNilai2Focus(
    fNilai2: FocusRequester,
    KeyboardActionScope: KeyboardActionScope
) {
    fNilai2.requestFocus()
}

private fun onAtributChanged(
    formAtribut2: MutableState<String>,
    it: String
) {
    formAtribut2.value = it
}

private fun onNilai2Focused(
    idxFokus: MutableState<Int>,
    it: FocusState
) {
    if (it.isFocused) idxFokus.value = 2
}

private fun requestBarcodeFocus(
    fBarcode: FocusRequester,
    KeyboardActionScope: KeyboardActionScope
) {
    fBarcode.requestFocus()
}

private fun onNilai2Changed(
    formNilai2: MutableState<String>,
    it: String
) {
    formNilai2.value = it
}

private fun onBarcodeFocused(
    idxFokus: MutableState<Int>,
    it: FocusState
) {
    if (it.isFocused) idxFokus.value = 3
}

private fun requestHargaFocus(
    fHarga: FocusRequester,
    KeyboardActionScope: KeyboardActionScope
) {
    fHarga.requestFocus()
}

private fun onBarcodeChanged(
    formBarcode: MutableState<String>,
    it: String
) {
    formBarcode.value = it
}

private fun onHargaFocused(
    idxFokus: MutableState<Int>,
    it: FocusState
) {
    if (it.isFocused) idxFokus.value = 4
}

private fun requestStokFocus(
    fStok: FocusRequester,
    KeyboardActionScope: KeyboardActionScope
) {
    fStok.requestFocus()
}

private fun onHargaChanged(
    formHarga: MutableState<String>,
    it: String
) {
    formHarga.value = it
}

private fun onStokFocused(
    idxFokus: MutableState<Int>,
    it: FocusState
) {
    if (it.isFocused) idxFokus.value = 5
}

private fun requestSimpanFocus(
    fSimpan: FocusRequester,
    KeyboardActionScope: KeyboardActionScope
) {
    // This ends the forward chain, so focus moves from stok to simpan rather than to another text
    // input.
    fSimpan.requestFocus()
}

private fun onStokChanged(
    formStok: MutableState<String>,
    it: String
) {
    // Any character that is not a digit or '.' is dropped, so "1,5a" becomes "15". Several dots
    // still pass through, so "1.2.3" is kept as typed.
    formStok.value = it.filter { c -> c.isDigit() || c == '.' }
}

private fun onSimpanFocused(
    idxFokus: MutableState<Int>,
    it: FocusState
) {
    if (it.isFocused) idxFokus.value = 6
}

private fun onLastFocused(
    idxFokus: MutableState<Int>,
    it: FocusState
) {
    // This writes 7, the highest index set by any handler here.
    if (it.isFocused) idxFokus.value = 7
}
