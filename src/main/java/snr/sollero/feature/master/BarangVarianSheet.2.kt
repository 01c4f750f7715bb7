/*
 * Builds the form for one product variant: two attribute/value pairs, barcode, price, stock and a
 * save button. All form state and focus requesters are remembered with varianKey as the key, so a
 * new key drops the typed values and starts fresh. Each field writes its position in urutanFokus
 * into idxFokus when it gains focus. The Tab interceptor on the outer column and the dropdowns'
 * keyboard-next action both advance from that index. Plain inputs instead jump to a fixed
 * neighbour through their IME Next action.
 */
package snr.sollero.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import snr.sollero.global.CommonUiDimens
import snr.sollero.global.CustomButton
import snr.sollero.global.CustomExposedDropdown
import snr.sollero.global.CustomInput

/*
 * Lays out the attribute, value, barcode, price and stock fields of a
 * product variant form, plus the save button, and wires their focus and
 * keyboard handling.
 */
@Composable
fun BarangVarianSheet(
    kodeBarang: String,
    modifier: Modifier,
    varianKey: String
) {
    // Both values are used below only as keys for remembering the save click handler.
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }

    // ─── State List & Form ───
    var varianList by remember(varianKey) { mutableStateOf(listOf<PosMaterVarianBarangEntity>()) }
    var showForm by remember(varianKey) { mutableStateOf(false) }
    var isLoading by remember(varianKey) { mutableStateOf(true) }

    // ─── Form State ───
    var menuAtributTerbuka by remember(varianKey) { mutableStateOf(false) }
    // Index of the entry in urutanFokus that last gained focus: 0 for Atribut 1 up to 7 for the
    // save button. Only the onFocusChanged callbacks update it, so before any field is focused it
    // stays 0, and a Tab then moves to Nilai 1.
    var idxFokus by remember(varianKey) { mutableStateOf(0) }
    // A non-null editId makes both attribute slots plain text inputs, even when saved attribute
    // names exist.
    var editId by remember(varianKey) { mutableStateOf<String?>(null) }
    // Values are kept exactly as typed, including price and stock, so an empty string is a normal
    // state for every field.
    var formAtribut1 by remember(varianKey) { mutableStateOf("") }
    var formNilai1 by remember(varianKey) { mutableStateOf("") }
    var formAtribut2 by remember(varianKey) { mutableStateOf("") }
    var formNilai2 by remember(varianKey) { mutableStateOf("") }
    var formBarcode by remember(varianKey) { mutableStateOf("") }
    var formHarga by remember(varianKey) { mutableStateOf("") }
    var formStok by remember(varianKey) { mutableStateOf("") }

    // These are snapshot state lists, so adding names recomposes the form and can swap an
    // attribute slot from text input to dropdown. They start empty, so the first composition for a
    // key shows plain inputs.
    val atribut1List = remember(varianKey) { mutableStateListOf<String>() }
    val atribut2List = remember(varianKey) { mutableStateListOf<String>() }


    // ─── Focus Requesters ───
    val fAtribut1 = remember(varianKey) { FocusRequester() }
    val fNilai1 = remember(varianKey) { FocusRequester() }

    val fAtribut2 = remember(varianKey) { FocusRequester() }
    val fNilai2 = remember(varianKey) { FocusRequester() }
    val fBarcode = remember(varianKey) { FocusRequester() }
    val fHarga = remember(varianKey) { FocusRequester() }
    val fStok = remember(varianKey) { FocusRequester() }
    // fSimpan is attached to the button through Modifier.focusRequester rather than a parameter,
    // which lets both Tab and Stok's Next action reach it.
    val fSimpan = remember(varianKey) { FocusRequester() }

    // Urutan fokus untuk navigasi keyboard
    val urutanFokus = remember(varianKey) {
        // The order here must match the indices written by each field's onFocusChanged, 0 to 7.
        // Adding a field means renumbering those callbacks, otherwise Tab skips or repeats a
        // field.
        listOf(
            fAtribut1,
            fNilai1,

            fAtribut2,
            fNilai2,
            fBarcode,
            fHarga,
            fStok,
            fSimpan
        )
    }

    // Pindah fokus ke field berikutnya bila masih ada dalam urutan
    fun pindahFokusBerikut() {
        // Reads idxFokus at call time, so it starts from whichever field last reported focus. For
        // example, with Stok focused idxFokus is 6, and 7 is inside 0..7, so the button gets
        // focus. From the button 8 is outside, so nothing moves.
        if (idxFokus + 1 in urutanFokus.indices) urutanFokus[idxFokus + 1].requestFocus()
    }

    // ─────────────────────────────────────────────
    // BAGIAN: UI
    // ─────────────────────────────────────────────

    // ─── Form Tambah/Edit Varian ───
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp)
            .onPreviewKeyEvent(
                onPreviewKeyEvent = remember(urutanFokus) {
                    { event: KeyEvent ->
                        // TAB pindah ke field berikutnya selama menu atribut tertutup
                        if (!menuAtributTerbuka && event.type == KeyEventType.KeyDown && event.key == Key.Tab) {
                            // Returning true stops the default Tab focus search from moving focus
                            // too. The event is consumed even when no next entry exists, so Tab on
                            // the save button leaves focus where it is.
                            pindahFokusBerikut()
                            true
                        } else {
                            // Other keys, key-up events and Tab while a dropdown menu is open are
                            // left unconsumed. Because preview handlers run parent first, they
                            // then travel on to the focused child.
                            false
                        }
                    }
                }
            ),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.fieldVerticalSpacing),
        horizontalAlignment = Alignment.Start,
    ) {

        Text(text = "Atribut", style = MaterialTheme.typography.labelMedium)

        
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Dropdown jika ada atribut tersimpan dan tidak sedang edit;
            // selain itu field input biasa
            if (atribut1List.isNotEmpty() && editId == null) {
                // The dropdown advances with pindahFokusBerikut, so its next target comes from
                // idxFokus rather than a fixed requester. It reports its menu open state into
                // menuAtributTerbuka, which turns the Tab handler off while the menu is open.
                CustomExposedDropdown(
                    value                      = formAtribut1,
                    onValueChange = remember(varianKey) {
                        { value: String -> formAtribut1 = value }
                    },
                    items                      = atribut1List,
                    label                      = "Atribut 1",
                    modifier                   = Modifier.weight(1f),
                    focusRequester             = fAtribut1,
                    onKeyboardNext             = remember(urutanFokus) { { pindahFokusBerikut() } },
                    onMenuOpenChange           = remember(varianKey) { { value: Boolean -> menuAtributTerbuka = value } },
                    onFocusChanged             = remember(varianKey) { { state: androidx.compose.ui.focus.FocusState -> if (state.isFocused) idxFokus = 0 } },
                    hint                       = "Pilih atribut 1 dari daftar yang sudah tersimpan"
                )
            } else {
                // The free-text fallback jumps straight to Nilai 1 on IME Next, without consulting
                // idxFokus.
                CustomInput(
                    value                      = formAtribut1,
                    onValueChange = remember(varianKey) {
                        { value: String -> formAtribut1 = value }
                    },
                    label                      = "Atribut 1",
                    modifier                   = Modifier.weight(1f),
                    focusRequester             = fAtribut1,
                    keyboardOptions            = KeyboardOptions(imeAction = ImeAction.Next),
                    keyboardActions            = KeyboardActions(onNext = { fNilai1.requestFocus() }),
                    onFocusChanged             = remember(varianKey) { { state: androidx.compose.ui.focus.FocusState -> if (state.isFocused) idxFokus = 0 } },
                    hint                       = "Masukkan nama atribut 1 (misal: Warna)"
                )
            }
            // Nilai 1 is present whichever attribute control is shown and reports index 1. Its
            // Next action targets fAtribut2, which either control can hold.
            CustomInput(
                value                      = formNilai1,
                onValueChange = remember(varianKey) {
                    { value: String -> formNilai1 = value }
                },
                label                      = "Nilai 1 *",
                modifier                   = Modifier.weight(1f),
                focusRequester             = fNilai1,
                keyboardOptions            = KeyboardOptions(imeAction = ImeAction.Next),
                keyboardActions            = KeyboardActions(onNext = { fAtribut2.requestFocus() }),
                onFocusChanged             = remember(varianKey) { { state: androidx.compose.ui.focus.FocusState -> if (state.isFocused) idxFokus = 1 } },
                hint                       = "Nilai atribut 1 (wajib diisi)"
            )
        }

        // ─── Atribut 2 ───
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            if (atribut2List.isNotEmpty() && editId == null) {
                // Follows the same rules as the first slot, using the second list and index 2.
                // Both dropdowns write the same menuAtributTerbuka flag, so the most recent open
                // or close decides whether Tab is intercepted.
                CustomExposedDropdown(
                    value = formAtribut2,
                    onValueChange = remember(varianKey) {
                        {
                                value: String ->
                            formAtribut2 = value
                        }
                    },
                    items = atribut2List,
                    label = "Atribut 2",
                    modifier = Modifier.weight(1f),
                    focusRequester = fAtribut2,
                    onKeyboardNext = remember(urutanFokus) {
                        {
                            pindahFokusBerikut()
                        }
                    },
                    onMenuOpenChange = remember(varianKey) {
                        {
                                value: Boolean ->
                            menuAtributTerbuka = value
                        }
                    },
                    onFocusChanged = remember(varianKey) {
                        {
                                state: androidx.compose.ui.focus.FocusState ->
                            if (state.isFocused) idxFokus = 2
                        }
                    },
                    hint = "Pilih atribut 2 dari daftar yang sudah tersimpan"
                )
            } else {
                // Also reports index 2, so a Tab from here still reaches Nilai 2 through
                // urutanFokus.
                CustomInput(
                    value = formAtribut2,
                    onValueChange = remember(varianKey) {
                        {
                                value: String ->
                            formAtribut2 = value
                        }
                    },
                    label = "Atribut 2",
                    modifier = Modifier.weight(1f),
                    focusRequester = fAtribut2,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    keyboardActions = KeyboardActions(onNext = { fNilai2.requestFocus() }),
                    onFocusChanged = remember(varianKey) {
                        {
                                state: androidx.compose.ui.focus.FocusState ->
                            if (state.isFocused) idxFokus = 2
                        }
                    },
                    hint = "Masukkan nama atribut 2 (opsional)"
                )
            }
             // Reports index 3 and hands IME Next to Barcode.
             CustomInput(
                 value = formNilai2,
                 onValueChange = remember(varianKey) {
                     {
                             value: String ->
                         formNilai2 = value
                     }
                 },
                 label = "Nilai 2",
                 modifier = Modifier.weight(1f),
                 focusRequester = fNilai2,
                 keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                 keyboardActions = KeyboardActions(onNext = { fBarcode.requestFocus() }),
                 onFocusChanged = remember(varianKey) {
                     {
                             state: androidx.compose.ui.focus.FocusState ->
                         if (state.isFocused) idxFokus = 3
                     }
                 },
                 hint = "Nilai atribut 2 (opsional)"
             )
        }

        // ─── Barcode & Harga ───
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // These callbacks are plain lambdas built on every composition, not remembered on
            // varianKey. They write the same state either way.
            CustomInput(
                value                      = formBarcode,
                onValueChange              = { formBarcode = it },
                label                      = "Barcode",
                modifier                   = Modifier.weight(1f),
                focusRequester             = fBarcode,
                keyboardOptions            = KeyboardOptions(imeAction = ImeAction.Next),
                keyboardActions            = KeyboardActions(onNext = { fHarga.requestFocus() }),
                onFocusChanged             = { if (it.isFocused) idxFokus = 4 },
                hint                       = "Barcode khusus untuk varian ini"
            )
            // KeyboardType.Number only asks the soft keyboard for a numeric layout. formHarga
            // still stores whatever text arrives, and nothing here checks it.
            CustomInput(
                value                      = formHarga,
                onValueChange              = { formHarga = it },
                label                      = "Harga (kosong=induk)",
                modifier                   = Modifier.weight(1f),
                focusRequester             = fHarga,
                keyboardOptions            = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                keyboardActions            = KeyboardActions(onNext = { fStok.requestFocus() }),
                onFocusChanged             = { if (it.isFocused) idxFokus = 5 },
                hint                       = "Harga varian (kosong = gunakan harga induk)"
            )
        }

        // ─── Stok ───
        CustomInput(
            value                      = formStok,
            onValueChange              = { formStok = it },
            label                      = "Stok (qty/panjang)",
            modifier                   = Modifier.fillMaxWidth(),
            focusRequester             = fStok,
            keyboardOptions            = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
            keyboardActions            = KeyboardActions(onNext = { fSimpan.requestFocus() }),
            onFocusChanged             = { if (it.isFocused) idxFokus = 6 },
            hint                       = "Jumlah stok varian (qty atau panjang)"
        )

        // ─── Tombol Simpan ───
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
           // The click handler is rebuilt when scope, snackbarHostState, kodeBarang or varianKey
           // changes, so it reads the current form. The button reports index 7, the last entry of
           // urutanFokus.
           CustomButton(
                text                        = "SIMPAN",
                onClick                     = remember(scope, snackbarHostState, kodeBarang, varianKey) { {
                    // The click only calls save(). It does not move focus, clear the form fields
                    // or change editId here.
                    save()
                } },
                modifier                    = Modifier
                    .focusRequester(fSimpan)
                    .onFocusChanged(remember(varianKey) { { state: androidx.compose.ui.focus.FocusState -> if (state.isFocused) idxFokus = 7 } }),
                icon                        = Icons.Default.CheckCircle,
                containerColor              = MaterialTheme.colorScheme.primary,
                contentColor                = MaterialTheme.colorScheme.onPrimary,
                tooltip                     = "Simpan data varian barang"
            )
        }


    }

}
