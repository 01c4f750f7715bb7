/*
 * Shows a dialog for one item code that lists its stored variants, fills an add/edit form from a
 * tapped variant, and can remove variants while keeping the item's stock in step. When the dialog
 * becomes visible, a LaunchedEffect closes the form and calls loadData, which reads the variants
 * for kodeBarang through the DAO into varianList. All state lives in remembered holders inside
 * BarangVarianSheet, so it persists while the caller keeps this composable in composition, even
 * when visible is false. Tapping a card copies its values into the form and sets editId, and the
 * TAMBAH/BATAL button opens the form or clears it through resetForm. delete removes a row, resyncs
 * stock, reloads the list and reports the outcome in the snackbar.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.syncStockFromVariants
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.global.CustomButton

/**
 * visible gates both rendering and the reload effect, onDismiss serves back/outside taps and the
 * Tutup button, kodeBarang selects whose variants are read and resynced, and snackbarHostState
 * receives delete results.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun BarangVarianSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    kodeBarang: String,
    snackbarHostState: SnackbarHostState
) {
    // Coroutines started here are cancelled when this composable leaves composition, which also
    // cancels any pending load or delete.
    val scope = rememberCoroutineScope()

    // ── State ──────────────────────────────────────────────────────────
    val varianList      = remember { mutableStateOf<List<BarangVarianEntity>>(emptyList()) }
    val isLoading       = remember { mutableStateOf(false) }
    // Controls only whether the add/edit form block below is composed; the list stays visible
    // either way.
    val showForm        = remember { mutableStateOf(false) }
    val confirmDelTarget = remember { mutableStateOf<String?>(null) } // id varian yg akan dihapus
    val editId          = remember { mutableStateOf<String?>(null) } // null = tambah baru

    // Form fields
    val formAtribut1 = remember { mutableStateOf("") }
    // Form values are kept as text; when filled from an existing variant, harga and stok hold
    // whole-number strings.
    val formNilai1   = remember { mutableStateOf("") }
    val formAtribut2 = remember { mutableStateOf("") }
    val formNilai2   = remember { mutableStateOf("") }
    val formBarcode  = remember { mutableStateOf("") }
    val formHarga    = remember { mutableStateOf("") }
    val formStok     = remember { mutableStateOf("") }

    // Dropdown atribut
    val menuAtributTerbuka  = remember { mutableStateOf(false) }
    // True means atribut1 is typed freely instead of picked, which also makes the field editable
    // and shows its reset icon.
    val customAtribut       = remember { mutableStateOf(false) }

    // Urutan input: 0=atribut1, 1=nilai1, 2=atribut2, 3=nilai2, 4=harga, 5=stok
    val idxFokus = remember { mutableStateOf(0) }

    // Focus requester untuk pindah antar input
    val fNilai1   = remember { FocusRequester() }
    // fNilai1 and fAtribut2 only work while their fields are composed, which is only while
    // showForm is true.
    val fAtribut2 = remember { FocusRequester() }

    // Opsi atribut
    val opsiAtribut = listOf("Ukuran", "Warna", "Merk", "Ukuran 28/30/32", "Kode/Blok", "Tingkat/Fitur", "Ukuran Mm", "Putaran", "Berat", "Panjang", "Lainnya…")

    // ── Load / reload data ─────────────────────────────────────────────
    fun loadData() {
        // A blank code returns before isLoading is set, so the spinner never shows and the
        // previous list stays as it was.
        if (kodeBarang.isBlank()) return
        isLoading.value = true
        scope.launch {
            // Any read failure becomes an empty list, so a failed load looks the same as an item
            // with no variants.
            val list = try {
                DatabaseHelper.database.barangVarianDao()
                    .getByBarangSync(kodeBarang)
            } catch (_: Exception) { emptyList() }
            // The list is replaced before isLoading is cleared, so the spinner gives way straight
            // to the new rows.
            varianList.value = list
            isLoading.value  = false
        }
    }

    // ── Hapus varian ───────────────────────────────────────────────────
    fun delete(id: String) {
        scope.launch {
            try {
                // The current time in milliseconds is passed with the id; if this call throws,
                // nothing below runs and only the failure snackbar appears.
                DatabaseHelper.database.barangVarianDao()
                    .deleteById(id, System.currentTimeMillis())
                // Gagal sinkron stok tidak membatalkan penghapusan
                try {
                    // This runs after the delete so the stock is computed from the remaining
                    // variants.
                    syncStockFromVariants(kodeBarang, DatabaseHelper.database.stockDao())
                } catch (_: Exception) { }
                // loadData launches its own coroutine, so the snackbar below is shown without
                // waiting for the reload to finish.
                loadData()
                snackbarHostState.showSnackbar("Varian dihapus")
            } catch (e: Exception) {
                // The message text comes straight from the exception and may read "null" when the
                // exception carries none.
                snackbarHostState.showSnackbar("Gagal hapus: ${e.message}")
            }
        }
    }

    // Keyed on both values, so it reruns when the dialog opens and when the item code changes;
    // with visible false it does nothing.
    LaunchedEffect(visible, kodeBarang) {
        // Only editId is cleared here; the form field texts keep their earlier values until
        // resetForm runs.
        if (visible) { showForm.value = false; editId.value = null; loadData() }
    }

    // Clears the seven field texts and editId but leaves customAtribut and showForm alone; the
    // caller decides whether to hide the form.
    fun resetForm() {
        formAtribut1.value = ""; formNilai1.value = ""
        formAtribut2.value = ""; formNilai2.value = ""
        formBarcode.value  = ""; formHarga.value  = ""; formStok.value    = ""
        editId.value        = null
    }

    // The early return comes after every remember and the effect, so the same hooks run on each
    // composition and state survives while hidden.
    if (!visible) return

    // Outside taps and back both call onDismiss, and the only button, Tutup, does the same, so
    // closing never writes the form anywhere.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Row(verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A null content description marks the icon as decorative for accessibility
                // services.
                Icon(Icons.Default.Category, null,
                    modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary)
                // One line with ellipsis keeps a long item code from pushing the title onto
                // several lines.
                Text("Kelola Varian — $kodeBarang",
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {

                // ── Daftar varian existing ──────────────────────────────────
                if (isLoading.value) {
                    // While loading, the spinner replaces both the list and the empty message.
                    Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
                    }
                } else if (varianList.value.isEmpty()) {
                    // Shown for an empty result and also after a failed read, since loadData turns
                    // errors into an empty list.
                    Text("Belum ada varian. Tambah produk dengan Manage varian untuk menambah varian.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp))
                } else {
                    // Caps the list at 600dp so a long variant list scrolls inside the dialog
                    // instead of pushing the form out of view.
                    LazyColumn(modifier = Modifier.heightIn(max = 600.dp)) {
                        // Keying by id keeps each row's identity across reloads; two variants with
                        // the same id would make LazyColumn throw. Cards with stok of zero or
                        // below get a faint error tint, so for example stok -2 is tinted just like
                        // stok 0.
                        items(varianList.value, key = { it.id }) { v ->
                            Card(
                                modifier = Modifier.fillMaxWidth()
                                    .clickable {
                                        // Tap untuk edit – isi form
                                        editId.value         = v.id
                                        // Tapping a card switches the form to edit mode by setting
                                        // editId and copying the variant's values into the fields.
                                        formAtribut1.value   = v.atribut1
                                        formNilai1.value     = v.nilai1
                                        formAtribut2.value   = v.atribut2
                                        formBarcode.value    = v.barcode
                                        // toLong drops any fraction before the value becomes text,
                                        // so a price of 15000.75 would appear as "15000".
                                        formHarga.value      = v.hargaJual.toLong().toString()
                                        formStok.value       = v.stok.toLong().toString()
                                        // A saved atribut1 outside the preset list, such as
                                        // "Bahan", puts the field in free-text mode, while "Warna"
                                        // keeps it as a read-only picker.
                                        customAtribut.value          = v.atribut1 !in opsiAtribut
                                        showForm.value          = true
                                    },
                                shape  = RoundedCornerShape(8.dp),
                                colors = CardDefaults.cardColors(
                                    containerColor = if (v.stok <= 0)
                                        MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.3f)
                                    else
                                        MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                                )
                            ) {
                                // SpaceBetween with the weighted column below keeps the delete
                                // button pinned to the right edge.
                                Row(
                                    modifier = Modifier.fillMaxWidth().padding(10.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    // weight(1f) gives the text column all width left after the
                                    // delete button, so long labels wrap instead of squeezing the
                                    // button.
                                    Column(modifier = Modifier.weight(1f),
                                        verticalArrangement = Arrangement.spacedBy(2.dp)) {
                                        Text(v.labelVarian(),
                                            style = MaterialTheme.typography.bodyMedium,
                                            fontWeight = FontWeight.SemiBold)
                                        // Stock and price share one line, separated by a bullet.
                                        Text("Stok: ${n0(v.stok)}  •  ${rupiahId(v.hargaJual)}",
                                            style = MaterialTheme.typography.bodySmall,
                                            color = MaterialTheme.colorScheme.onSurfaceVariant)
                                        // The barcode line is left out entirely when the variant
                                        // has no barcode, so rows without one are shorter.
                                        if (v.barcode.isNotBlank()) {
                                            Text("⬛ ${v.barcode}",
                                                style = MaterialTheme.typography.labelSmall,
                                                color = MaterialTheme.colorScheme.onSurfaceVariant)
                                        }
                                    }
                                    // Tombol hapus varian
                                    IconButton(onClick = {
                                        confirmDelTarget.value = v.id
                                    }) {
                                        // The surrounding button only records this variant's id in
                                        // confirmDelTarget; it does not call delete itself.
                                        Icon(Icons.Default.Delete, "Hapus varian",
                                            tint     = MaterialTheme.colorScheme.error,
                                            modifier = Modifier.size(18.dp))
                                    }
                                }
                            }
                        }
                    }
                }

                // ── Form tambah / edit ──────────────────────────────────────
                HorizontalDivider()

                // One button toggles the form; pressing BATAL first clears the fields and editId,
                // while TAMBAH opens the form with whatever the fields already hold.
                CustomButton(
                    text = if (showForm.value) "BATAL" else "TAMBAH",
                    onClick = {
                        if (showForm.value) resetForm()
                        showForm.value = !showForm.value
                    },
                    icon = if (showForm.value) Icons.Default.Close else Icons.Default.AddCircle,
                    containerColor = if (showForm.value) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                    tooltip = "Tambah varian baru atau batal"
                )

                // Everything below is composed only while the form is open, which is also when the
                // focus requesters are attached.
                if (showForm.value) {
                    HorizontalDivider()

                    // The heading follows editId: a tapped card shows "Edit Varian", while a reset
                    // or freshly opened dialog shows "Varian Baru".
                    Text(
                        if (editId.value != null) "Edit Varian" else "Varian Baru",
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold
                    )

                    // ── Atribut 1 — dropdown + custom ─────────────────
                    Text("ATRIBUT 1 *",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)

                    // The menu opens and closes through onExpandedChange; choosing an option or
                    // dismissing closes it explicitly.
                    ExposedDropdownMenuBox(
                        expanded = menuAtributTerbuka.value,
                        onExpandedChange = { menuAtributTerbuka.value = it }
                    ) {
                        // In picker mode the field is read-only, so its text changes only through
                        // the menu options below.
                        OutlinedTextField(
                            value = formAtribut1.value,
                            onValueChange = { formAtribut1.value = it },
                            readOnly      = !customAtribut.value,
                            placeholder   = { Text("Pilih atau ketik sendiri") },
                            trailingIcon  = {
                                Row {
                                    // The reset icon appears only in free-text mode and returns
                                    // the field to picker mode with empty text.
                                    if (customAtribut.value) {
                                        IconButton(onClick = {
                                            customAtribut.value = false
                                            formAtribut1.value  = ""
                                        }) { Icon(Icons.Default.Close, "Reset", Modifier.size(16.dp)) }
                                    }
                                    // The arrow icon flips with the menu's expanded state.
                                    ExposedDropdownMenuDefaults.TrailingIcon(expanded = menuAtributTerbuka.value)
                                }
                            },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                            keyboardActions = KeyboardActions(onNext = { fNilai1.requestFocus() }),
                            modifier = Modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryEditable).fillMaxWidth()
                                .onFocusChanged { if (it.isFocused) idxFokus.value = 0 }
                        )
                        // Lists every entry of opsiAtribut in order, with the last one acting as
                        // the switch to free text.
                        ExposedDropdownMenu(
                            expanded = menuAtributTerbuka.value,
                            onDismissRequest = { menuAtributTerbuka.value = false }
                        ) {
                            // "Lainnya…" switches to free-text mode with empty text and leaves
                            // focus in place; any other option becomes the text and focus moves on
                            // to Nilai.
                            opsiAtribut.forEach { opsi ->
                                DropdownMenuItem(
                                    text = { Text(opsi) },
                                    onClick = {
                                        if (opsi == "Lainnya…") {
                                            // Clearing the text here keeps the literal "Lainnya…"
                                            // from ever being stored as an attribute name.
                                            customAtribut.value = true
                                            formAtribut1.value  = ""
                                        } else {
                                            customAtribut.value = false
                                            formAtribut1.value  = opsi
                                            fNilai1.requestFocus()   // pindah fokus ke nilai 1
                                        }
                                        menuAtributTerbuka.value = false
                                    }
                                )
                            }
                        }
                    }

                    // ── Nilai 1 ────────────────────────────────────────
                    OutlinedTextField(
                        value         = formNilai1.value,
                        onValueChange = { formNilai1.value = it },
                        label         = { Text("Nilai", style = MaterialTheme.typography.labelSmall) },
                        singleLine    = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                        keyboardActions = KeyboardActions(onNext = { fAtribut2.requestFocus() }),
                        modifier = Modifier.fillMaxWidth()
                            .focusRequester(fNilai1)
                            .onFocusChanged { if (it.isFocused) idxFokus.value = 1 }
                    )

                    // ── Atribut 2 ──────────────────────────────────────
                    Text("ATRIBUT 2 ",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)

                    // This field has no IME action, so the Next chain from Atribut 1 through Nilai
                    // ends here.
                    OutlinedTextField(
                        value         = formAtribut2.value,
                        onValueChange = { formAtribut2.value = it },
                        singleLine    = true,
                        modifier      = Modifier.fillMaxWidth()
                            .focusRequester(fAtribut2)
                    )

                    // Spacing before the barcode heading, matched by the spacer after it.
                    Spacer(Modifier.height(8.dp))

                    // ── Barcode ────────────────────────────────────────
                    Text("BARCODE",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)


                    // Closes the form block with the same 8dp gap used before the barcode heading.
                    Spacer(Modifier.height(8.dp))
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Tutup") } }
    )
}
