/*
 * Shows a bottom sheet that lists the variants of one item, lets the user add, edit or delete
 * them, and keeps the item's store stock in step with its variants. BarangVarianSheet owns every
 * piece of state and passes it as MutableState holders to the header button, the sheet content and
 * the save, load and delete functions, which all read and write the same holders. A row click or
 * TAMBAH fills and opens the form, and SIMPAN calls simpanVarianBarang. Each write to the database
 * is followed by a stock sync and a fresh call to barangVarianSheetLoadData, because the list is
 * read as a single snapshot and does not update itself.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomInput
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CommonFormSheet
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.siapkanUpsertBerkunci
import snr.keikopos.db.dao.syncStockFromVariants
import snr.keikopos.db.dao.versiSetelahTombstone
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import java.text.NumberFormat
import java.util.Locale
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import snr.keikopos.global.isEnterFisik
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import snr.keikopos.global.style.glassCardBorder
import snr.keikopos.global.style.glassSurfaceColor
import snr.keikopos.global.style.isGlassStyle

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BarangVarianSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    kodeBarang: String,
    snackbarHostState: SnackbarHostState
) {
    // Returning before any remember call drops every remembered value and the coroutine scope when
    // the sheet is hidden. Reopening it therefore starts with an empty form and a fresh load, and
    // any pending load or save tied to the old scope is cancelled.
    if (!visible) return
    val scope = rememberCoroutineScope()
    // Read from a shared state object, so a change in screen width recomposes the sheet and
    // switches fillWidth.
    val isWidePhone = AppViewportState.isWideScreenState.value
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // A one-time snapshot of the variants. It is replaced only by barangVarianSheetLoadData, so
    // every write must be followed by a reload.
    val varianList = remember { mutableStateOf<List<BarangVarianEntity>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }

    // When editId is null, the form creates a new variant; otherwise it overwrites the variant
    // with that id.
    val showForm = remember { mutableStateOf(false) }
    val editId = remember { mutableStateOf<String?>(null) }
    
    // Form states
    val formAtribut1 = remember { mutableStateOf("") }
    val formNilai1 = remember { mutableStateOf("") }
    val formAtribut2 = remember { mutableStateOf("") }
    val formNilai2 = remember { mutableStateOf("") }
    val formBarcode = remember { mutableStateOf("") }
    val formHarga = remember { mutableStateOf("") }
    val formStok = remember { mutableStateOf("") }
    val statusExpanded = remember { mutableStateOf(false) }
    // Holds the id of the variant waiting for delete confirmation; a non-null value is what makes
    // the confirm dialog appear.
    val showDeleteConfirmId = remember { mutableStateOf<String?>(null) }

    // FocusRequester untuk navigasi keyboard form
    val fAtribut1 = remember { FocusRequester() }
    val fNilai1 = remember { FocusRequester() }
    val fAtribut2 = remember { FocusRequester() }
    val fNilai2 = remember { FocusRequester() }
    val fBarcode = remember { FocusRequester() }
    val fHarga = remember { FocusRequester() }
    val fStok = remember { FocusRequester() }
    val fSimpan = remember { FocusRequester() }
    // The order of this list must match the indices 0..7 that BarangVarianSheetContent writes into
    // idxFokus; the Enter handler steps through it by index.
    val urutanFokus = remember { listOf(fAtribut1, fNilai1, fAtribut2, fNilai2, fBarcode, fHarga, fStok, fSimpan) }
    // Starts at -1 so that Enter is not consumed until one of the form fields has reported focus.
    val idxFokus = remember { mutableStateOf(-1) }
    val menuAtributTerbuka = remember { mutableStateOf(false) }

    // Auto-focus ke field pertama saat form terbuka (hanya hardware keyboard)
    LaunchedEffect(showForm.value) {
        if (showForm.value && AppViewportState.isHardwareKeyboardAvailable) {
            // The short delay lets the newly shown form compose, so that fAtribut1 is attached
            // before focus is requested. requestFocus throws on an unattached requester, which
            // runCatching absorbs.
            delay(60)
            runCatching { fAtribut1.requestFocus() }
        }
    }

    // Recomputed only when the list instance changes. It collects the distinct non-null attribute
    // names already used by the variants, for example ["warna", "ukuran"].
    val atribut1List = remember(varianList.value) {
        varianList.value.map { it.atribut1 }.filterNotNull().distinct()
    }

    val atribut2List = remember(varianList.value) {
        varianList.value.map { it.atribut2 }.filterNotNull().distinct()
    }

    fun loadData() {
        barangVarianSheetLoadData(
            scope = scope,
            kodeBarang = kodeBarang,
            isLoading = isLoading,
            varianList = varianList,
        )
    }

    // Keyed on the item code, so a different kodeBarang triggers a reload, while plain
    // recompositions do not.
    LaunchedEffect(kodeBarang) { loadData() }

    // visible is fixed to true because the early return above already handles the hidden case.
    CommonFormSheet(
        visible = true,
        onDismiss = onDismiss,
        title = "Varian Barang: $kodeBarang",
        sheetState = sheetState,
        headerTrailing = { BarangVarianSheetHeaderActions(showForm, editId, formAtribut1, formNilai1, formAtribut2, formNilai2, formBarcode, formHarga, formStok) },
        fillWidth = isWidePhone,
        useSuspendLoadingLayout = false,
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.fieldVerticalSpacing),
    ) { BarangVarianSheetContent(scope, kodeBarang, snackbarHostState, showForm, urutanFokus, menuAtributTerbuka, idxFokus, fStok, atribut1List, fAtribut1, fNilai1, editId, formAtribut1, formNilai1, fAtribut2, atribut2List, fNilai2, formAtribut2, formNilai2, fBarcode, fHarga, formBarcode, formHarga, formStok, fSimpan, isLoading, varianList, showDeleteConfirmId) }
}

/**
 * Saves the variant of the form: a new one (its id made of the item code and both values) or
 * [editIdState]. Value 1 is required; a barcode already used by a MultiPrice or by another variant
 * is refused. The store stock of the item then follows its variants.
 */
internal fun simpanVarianBarang(
    scope: CoroutineScope,
    kodeBarang: String,
    snackbarHostState: SnackbarHostState,
    editIdState: MutableState<String?>,
    formAtribut1State: MutableState<String>,
    formNilai1State: MutableState<String>,
    formAtribut2State: MutableState<String>,
    formNilai2State: MutableState<String>,
    formBarcodeState: MutableState<String>,
    formHargaState: MutableState<String>,
    formStokState: MutableState<String>,
    showFormState: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    varianList: MutableState<List<BarangVarianEntity>>,
) {
    var editId by editIdState
    var formAtribut1 by formAtribut1State
    var formNilai1 by formNilai1State
    var formAtribut2 by formAtribut2State
    var formNilai2 by formNilai2State
    var formBarcode by formBarcodeState
    var formHarga by formHargaState
    var formStok by formStokState
    var showForm by showFormState

    // Reuses the shared loader with this call's scope, so the reload runs as its own coroutine and
    // is not awaited.
    fun loadData() = barangVarianSheetLoadData(scope, kodeBarang, isLoading, varianList)

    fun resetForm() {
        editId = null
        formAtribut1 = ""; formNilai1 = ""
        formAtribut2 = ""; formNilai2 = ""
        formBarcode = ""; formHarga = ""; formStok = ""
    }

    // The whole save runs in one coroutine. Each return@launch leaves the form open with the
    // entered values intact, so the user can correct them.
    fun save() {
        scope.launch {
            // Only Nilai 1 is checked. Attribute names, value 2, barcode, price and stock may all
            // be blank.
            if (formNilai1.isBlank()) {
                snackbarHostState.showSnackbar("Nilai atribut 1 harus diisi")
                return@launch
            }

            // ✅ Cek bentrok barcode di MultiPrice sebelum simpan varian
            try {
                // Both new and edited variants are checked against MultiPrice barcodes.
                if (formBarcode.isNotBlank()) {
                    val mpCek = DatabaseHelper.database.barangMultiPriceDao()
                        .selectByBarcode(formBarcode).firstOrNull()
                    // Any matching MultiPrice row stops the save. When editing, this also applies
                    // if the barcode is unchanged.
                    if (mpCek != null) {
                        snackbarHostState.showSnackbar(
                            "Barcode '$formBarcode' sudah terdaftar sebagai MultiPrice untuk ${mpCek.kode}"
                        )
                        return@launch
                    }
                }
            } catch (_: Exception) { /* cek gagal — lanjut simpan */ }

            try {
                // The same timestamp is used as rowVersion, so a later save of the same variant
                // carries a higher version.
                val now = System.currentTimeMillis()
                // A new id is built from the raw values, for example kodeBarang "B01", Nilai 1
                // "Merah" and a blank Nilai 2 give "B01_Merah_". When editing, the old id is kept
                // even if the values change. Blank texts become null, a stock such as "abc"
                // becomes 0.0, and a blank price is stored as null.
                val entity = BarangVarianEntity(
                    id = editId ?: "${kodeBarang}_${formNilai1}_${formNilai2}",
                    kodeBarang = kodeBarang,
                    barcode = formBarcode.ifBlank { null },
                    atribut1 = formAtribut1.ifBlank { null },
                    nilai1 = formNilai1.ifBlank { null },
                    atribut2 = formAtribut2.ifBlank { null },
                    nilai2 = formNilai2.ifBlank { null },
                    null,
                    null,
                    stok = formStok.toDoubleOrNull() ?: 0.0,
                    0.0,
                    harga = formHarga.toDoubleOrNull(),
                    rowVersion = now,
                )
                val varianDao = DatabaseHelper.database.barangVarianDao()
                // The barcode is trimmed only for the uniqueness check and its message; the entity
                // keeps the untrimmed value.
                val siapkanBarcode: String? = entity.barcode?.trim()
                val varianJadi: BarangVarianEntity = if (siapkanBarcode.isNullOrBlank()) {
                    entity
                } else {
                    // The barcode is passed as the unique column. A null result is treated as the
                    // barcode belonging to another variant and ends the save. When the helper
                    // supplies an existing row b, the lambda gives the local entity b's id, marks
                    // it undeleted and unsynced, and takes a row version computed by
                    // versiSetelahTombstone from both.
                    DatabaseHelper.database.siapkanUpsertBerkunci(
                        namaTabel = "BarangVarian",
                        kolomUnik = listOf("barcode" to siapkanBarcode),
                        lokal = entity,
                        idLokal = { it.id },
                        idTerpakaiBaru = { l, b ->
                            l.copy(
                                id = b.id,
                                rowVersion = versiSetelahTombstone(l.rowVersion, b),
                                isDeleted = 0,
                                isSynced = 0,
                            )
                        },
                        buatUlangEntitas = true,
                    ) ?: run {
                        snackbarHostState.showSnackbar("Barcode '$siapkanBarcode' sudah dipakai varian lain")
                        return@launch
                    }
                }
                // The upsert is the actual write. Everything after it treats the variant as saved,
                // even if the stock sync fails.
                varianDao.upsert(varianJadi)

                // Sinkron stok barang dari semua varian; kegagalan sinkron tidak membatalkan simpan
                try {
                    val stockDao = DatabaseHelper.database.stockDao()
                    syncStockFromVariants(kodeBarang, stockDao)
                } catch (_: Exception) { }

                // The reload, form reset and closing all happen before the snackbar, because
                // showSnackbar suspends until the message is dismissed.
                loadData()
                resetForm()
                showForm = false
                snackbarHostState.showSnackbar("Varian disimpan")
            } catch (e: Exception) {
                snackbarHostState.showSnackbar("Gagal: ${e.message}")
            }
        }
    }

    // The function only launches the work and returns at once, so the caller must not expect the
    // save to be done.
    save()
}

/** Reads the live variants of the item into [varianList]. */
fun barangVarianSheetLoadData(
    scope: CoroutineScope,
    kodeBarang: String,
    isLoading: MutableState<Boolean>,
    varianList: MutableState<List<BarangVarianEntity>>,
) {
    scope.launch {
        // Setting isLoading swaps the list for a spinner in BarangVarianSheetContent until the
        // read finishes.
        isLoading.value = true
        try {
            // first() takes the current emission of the query and stops collecting, so the list
            // does not follow later database changes.
            varianList.value = DatabaseHelper.database.barangVarianDao()
                .selectByKodeBarang(kodeBarang).first()
        } catch (e: Exception) {
            // On failure the previous list stays in place and only a console line is written.
            // isLoading is still cleared below, so the spinner never stays up.
            println("Gagal memuat varian: ${e.message}")
        }
        isLoading.value = false
    }
}

@Composable
private fun VarianItemRow(
    v: BarangVarianEntity,
    editId: MutableState<String?>,
    formAtribut1: MutableState<String>,
    formNilai1: MutableState<String>,
    formAtribut2: MutableState<String>,
    formNilai2: MutableState<String>,
    formBarcode: MutableState<String>,
    formHarga: MutableState<String>,
    formStok: MutableState<String>,
    showForm: MutableState<Boolean>,
    showDeleteConfirmId: MutableState<String?>
) {
    // Kalau ukuran kustom dipilih, tampilkan panjang × lebar bukan teks ukuran
    val isVariantKustom = v.ukuran?.startsWith("__KUSTOM__") == true ||
        (v.panjangReal != null && v.lebarReal != null)
    val displayLines = buildString {
        // Builds a single line such as "Kaos (Warna: Merah) · Ukuran: L". The attribute names get
        // a capital first letter, and the second pair appears only when both its name and value
        // are non-empty.
        append("${v.nama} (${v.atribut1.orEmpty().replaceFirstChar { it.uppercaseChar() }}: ${v.nilai1})")
        if (!v.atribut2.isNullOrEmpty() && !v.nilai2.isNullOrEmpty()) {
            append(" · ${v.atribut2!!.replaceFirstChar { it.uppercaseChar() }}: ${v.nilai2}")
        }
        if (isVariantKustom) {
            // Ambil panjang/lebar real → tampilkan sebagai [Kustom P × L]
            val pR = v.panjangReal?.let { p -> if (p == p.toLong().toDouble()) p.toLong().toString() else p.toString() } ?: "?"
            val lR = v.lebarReal?.let { l -> if (l == l.toLong().toDouble()) l.toLong().toString() else l.toString() } ?: "?"
            append(" [Kustom ${pR} × ${lR} cm]")
        } else if (!v.ukuran.isNullOrEmpty()) {
            append(" [${v.ukuran}]")
        }
        val hasMaterial = listOfNotNull(v.material1, v.material2, v.material3).isNotEmpty()
        if (hasMaterial) {
            // Each material that is present is shown with its grade, or with a fixed per-slot
            // label when the grade is null. Present materials are joined with " + ".
            val mats = listOfNotNull(
                v.material1?.let { id -> "$id(${v.grade1 ?: "Gl"})" },
                v.material2?.let { id -> "$id(${v.grade2 ?: "Ga"})" },
                v.material3?.let { id -> "$id(${v.grade3 ?: "Pl"})" }
            )
            append(" | ${mats.joinToString(" + ")}")
        }
    }

    // Unified row: clicking anywhere triggers edit variant
    Row(modifier = Modifier
        .fillMaxWidth()
        .clickable {
            // Clicking a row loads its values into the shared form and switches it to edit mode
            // for this id. A price of 15000.9 fills "15000", and a stock that is not positive
            // fills "0".
            editId.value = v.id
            formAtribut1.value = v.atribut1.orEmpty()
            formNilai1.value = v.nilai1.orEmpty()
            formAtribut2.value = v.atribut2 ?: ""; formNilai2.value = v.nilai2 ?: ""
            formBarcode.value = v.barcode ?: ""
            formHarga.value = if ((v.harga ?: 0.0) > 0) (v.harga ?: 0.0).toLong().toString() else ""
            formStok.value = if (v.stok > 0) v.stok.toString() else "0"
            showForm.value = true
        }
        .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // Main text: 2-line format
        Column(modifier = Modifier.weight(1f)) {
            Text(displayLines,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Formatting with the Indonesian locale groups thousands with dots after truncation,
            // for example 15000.9 shows as "Rp 15.000". A null or zero price shows "-".
            val hargaStr = if ((v.harga ?: 0.0) > 0)
                "Rp ${NumberFormat.getNumberInstance(Locale("id", "ID")).format((v.harga ?: 0.0).toLong())}" else "-"
            val modalNum = hitungModalPerPcs(v)
            val modalStr = if (modalNum > 0)
                NumberFormat.getNumberInstance(Locale("id", "ID")).format(modalNum.toLong()) else "-"
            Text("Modal: $modalStr · Jual: $hargaStr · Stok: ${v.stok}",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The icon only records the id; the variant is deleted after the dialog in
        // BarangVarianSheetContent is confirmed.
        IconButton(onClick = { showDeleteConfirmId.value = v.id }, modifier = Modifier.size(28.dp)) {
            Icon(Icons.Default.Delete, "Hapus", tint = MaterialTheme.colorScheme.error, modifier = Modifier.size(18.dp))
        }
    }
    HorizontalDivider()
}

// Variant rows of the list, keyed by variant id
private fun LazyListScope.varianItems(
    varianList: MutableState<List<BarangVarianEntity>>,
    editId: MutableState<String?>,
    formAtribut1: MutableState<String>,
    formNilai1: MutableState<String>,
    formAtribut2: MutableState<String>,
    formNilai2: MutableState<String>,
    formBarcode: MutableState<String>,
    formHarga: MutableState<String>,
    formStok: MutableState<String>,
    showForm: MutableState<Boolean>,
    showDeleteConfirmId: MutableState<String?>
) {
    // Lazy list keys must be unique, so variant ids are expected not to repeat within one item's
    // list.
    items(
        items = varianList.value,
        key = { it.id },
        itemContent = { v ->
            VarianItemRow(v, editId, formAtribut1, formNilai1, formAtribut2, formNilai2, formBarcode, formHarga, formStok, showForm, showDeleteConfirmId)
        }
    )
}

private fun confirmDeleteBarangVarian(
    showDeleteConfirmId: MutableState<String?>,
    scope: CoroutineScope,
    kodeBarang: String,
    snackbarHostState: SnackbarHostState,
    isLoading: MutableState<Boolean>,
    varianList: MutableState<List<BarangVarianEntity>>
) {
    // The non-null assertion relies on this being called only from the dialog, which is shown only
    // while an id is set.
    val id = showDeleteConfirmId.value!!
    // The delete is launched with the id already captured, so clearing the state on the next line
    // does not affect it.
    deleteBarangVarian(scope, kodeBarang, snackbarHostState, isLoading, varianList, id)
    showDeleteConfirmId.value = null
}

/**
 * Pintasan Enter untuk lompat ke field berikutnya di form varian. Hanya menanggapi KeyDown dari
 * Enter fisik, tidak saat menu atribut sedang terbuka, dan hanya untuk field berindeks 0..6.
 */
internal class BarangVarianEnterKeyHandler(
    private val menuAtributTerbuka: MutableState<Boolean>,
    private val idxFokus: MutableState<Int>,
    private val urutanFokus: List<FocusRequester>,
) : (KeyEvent) -> Boolean {

    override fun invoke(ev: KeyEvent): Boolean {
        // Only KeyDown is handled, so a single Enter press moves focus once and not a second time
        // on key release.
        if (ev.type != KeyEventType.KeyDown) return false
        if (!isEnterFisik(ev)) return false
        if (menuAtributTerbuka.value) return false
        // Indices 0..6 are the seven text fields. At index 7 (SIMPAN), or at -1 before any field
        // has had focus, the event is not consumed and Enter behaves as usual.
        if (idxFokus.value in 0..6) {
            pindahFokusBerikut(urutanFokus, idxFokus)
            return true
        }
        return false
    }
}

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
        formHarga.value = if ((varian.harga ?: 0.0) > 0.0) (varian.harga ?: 0.0).toLong().toString() else ""
        formStok.value = if (varian.stok > 0.0) varian.stok.toLong().toString() else ""
        showForm.value = true
    }
}

/** Isi satu baris varian di daftar: sebuah kartu selebar penuh berisi detail varian. */
internal class BarangVarianItemContent(
    private val items: List<BarangVarianEntity>,
    private val editId: MutableState<String?>,
    private val formAtribut1: MutableState<String>,
    private val formNilai1: MutableState<String>,
    private val formAtribut2: MutableState<String>,
    private val formNilai2: MutableState<String>,
    private val formBarcode: MutableState<String>,
    private val formHarga: MutableState<String>,
    private val formStok: MutableState<String>,
    private val showForm: MutableState<Boolean>,
    private val showDeleteConfirmId: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val varian = items[index]
        val cardColor = if (isGlassStyle()) glassSurfaceColor else MaterialTheme.colorScheme.surface
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = cardColor),
            border = glassCardBorder,
        ) {
            VarianItemRow(varian, editId, formAtribut1, formNilai1, formAtribut2, formNilai2, formBarcode, formHarga, formStok, showForm, showDeleteConfirmId)
        }
    }
}

internal class BarangVarianItemsContentType(
    private val contentType: (BarangVarianEntity) -> Any?,
    private val items: List<BarangVarianEntity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

internal class BarangVarianItemsKey(
    private val key: (BarangVarianEntity) -> Any,
    private val items: List<BarangVarianEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

/** Lambda bawaan untuk `LazyListScope.items` yang selalu mengembalikan null. */
internal object BarangVarianItemsNullLambda : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}

/**
 * Tombol hapus tiap baris varian: menyimpan id baris ke [showDeleteConfirmId] agar dialog
 * konfirmasi muncul.
 */
internal class BarangVarianKonfirmasiHapus(
    private val varian: BarangVarianEntity,
    private val showDeleteConfirmId: MutableState<String?>,
) : () -> Unit {

    override fun invoke() {
        showDeleteConfirmId.value = varian.id
    }
}

/** TAMBAH opens an empty variant form; while it is open, BATAL clears and closes it. */
@Composable
fun BarangVarianSheetHeaderActions(
    showForm: MutableState<Boolean>, editId: MutableState<String?>, formAtribut1: MutableState<String>, formNilai1: MutableState<String>,
    formAtribut2: MutableState<String>, formNilai2: MutableState<String>, formBarcode: MutableState<String>, formHarga: MutableState<String>,
    formStok: MutableState<String>,
) = CustomButton(
    text = if (showForm.value) "BATAL" else "TAMBAH",
    onClick = {
        if (showForm.value) {
            editId.value = null
            listOf(formAtribut1, formNilai1, formAtribut2, formNilai2, formBarcode, formHarga, formStok).forEach { it.value = "" }
        }
        showForm.value = !showForm.value
    },
    icon = if (showForm.value) Icons.Default.Close else Icons.Default.AddCircle,
    tooltip = "Tambah varian baru atau batal",
)

/**
 * The variants of the item (a row opens its edit, the bin asks to delete it) and, while open, the
 * variant form; Enter moves through the fields to SIMPAN.
 */
@Composable
fun BarangVarianSheetContent(
    scope: CoroutineScope, kodeBarang: String, snackbarHostState: SnackbarHostState, showForm: MutableState<Boolean>,
    urutanFokus: List<FocusRequester>, menuAtributTerbuka: MutableState<Boolean>, idxFokus: MutableState<Int>, fStok: FocusRequester,
    atribut1List: List<String>, fAtribut1: FocusRequester, fNilai1: FocusRequester, editId: MutableState<String?>,
    formAtribut1: MutableState<String>, formNilai1: MutableState<String>, fAtribut2: FocusRequester, atribut2List: List<String>,
    fNilai2: FocusRequester, formAtribut2: MutableState<String>, formNilai2: MutableState<String>, fBarcode: FocusRequester,
    fHarga: FocusRequester, formBarcode: MutableState<String>, formHarga: MutableState<String>, formStok: MutableState<String>,
    fSimpan: FocusRequester, isLoading: MutableState<Boolean>, varianList: MutableState<List<BarangVarianEntity>>,
    showDeleteConfirmId: MutableState<String?>,
) {
    @Composable
    fun isian(nilai: MutableState<String>, label: String, fokus: FocusRequester, urutan: Int, modifier: Modifier) =
        CustomInput(nilai.value, { nilai.value = it }, label, modifier.focusRequester(fokus).onFocusChanged { if (it.isFocused) idxFokus.value = urutan })

    // The list area shows exactly one of three states: a spinner while loading, an empty-state
    // text, or a list capped at 320 dp that scrolls beyond that height.
    if (isLoading.value) CircularProgressIndicator(Modifier.size(24.dp))
    else if (varianList.value.isEmpty()) Text("Belum ada varian.", color = MaterialTheme.colorScheme.onSurfaceVariant)
    else LazyColumn(Modifier.heightIn(max = 320.dp)) {
        varianItems(varianList, editId, formAtribut1, formNilai1, formAtribut2, formNilai2, formBarcode, formHarga, formStok, showForm, showDeleteConfirmId)
    }
    if (showForm.value) Column(
        Modifier.onPreviewKeyEvent(BarangVarianEnterKeyHandler(menuAtributTerbuka, idxFokus, urutanFokus)),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(if (editId.value != null) "Edit Varian" else "Varian Baru", fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The indices passed here are what idxFokus records. For example, Enter in Barcode (4)
            // moves focus to Harga (5), and Enter in Stok (6) moves it to SIMPAN (7).
            isian(formAtribut1, "Atribut 1", fAtribut1, 0, Modifier.weight(1f))
            isian(formNilai1, "Nilai 1 *", fNilai1, 1, Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            isian(formAtribut2, "Atribut 2", fAtribut2, 2, Modifier.weight(1f))
            isian(formNilai2, "Nilai 2", fNilai2, 3, Modifier.weight(1f))
        }
        isian(formBarcode, "Barcode", fBarcode, 4, Modifier.fillMaxWidth())
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            isian(formHarga, "Harga (kosong = harga barang)", fHarga, 5, Modifier.weight(1f))
            isian(formStok, "Stok", fStok, 6, Modifier.weight(1f))
        }
        CustomButton("SIMPAN", {
            simpanVarianBarang(scope, kodeBarang, snackbarHostState, editId, formAtribut1, formNilai1, formAtribut2, formNilai2, formBarcode,
                formHarga, formStok, showForm, isLoading, varianList)
        }, Modifier.fillMaxWidth().focusRequester(fSimpan).onFocusChanged { if (it.isFocused) idxFokus.value = 7 })
    }
    showDeleteConfirmId.value?.let { id ->
        CustomDialog(
            "Hapus Varian?", { confirmDeleteBarangVarian(showDeleteConfirmId, scope, kodeBarang, snackbarHostState, isLoading, varianList) },
            message = "Hapus varian ${varianList.value.firstOrNull { it.id == id }?.let { "${it.nilai1.orEmpty()} ${it.nilai2.orEmpty()}" }.orEmpty()}?",
            onDismiss = { showDeleteConfirmId.value = null }, confirmText = "HAPUS",
        )
    }
}

/** Deletes a variant (a tombstone); the store stock follows the remaining variants. */
fun deleteBarangVarian(
    scope: CoroutineScope, kodeBarang: String, snackbarHostState: SnackbarHostState, isLoading: MutableState<Boolean>,
    varianList: MutableState<List<BarangVarianEntity>>, id: String,
) {
    scope.launch {
        try {
            // The current time is passed with the id. The doc comment describes the row as a
            // tombstone, so it is marked and not removed outright.
            DatabaseHelper.database.barangVarianDao()
                .deleteById(id, System.currentTimeMillis())
            // Gagal sinkron stok tidak membatalkan penghapusan
            try {
                syncStockFromVariants(kodeBarang, DatabaseHelper.database.stockDao())
            } catch (_: Exception) { }
            // The reload runs after the stock sync. It launches its own coroutine and is not
            // awaited before the snackbar appears.
            barangVarianSheetLoadData(scope, kodeBarang, isLoading, varianList)
            snackbarHostState.showSnackbar("Varian dihapus")
        } catch (e: Exception) {
            snackbarHostState.showSnackbar("Gagal hapus: ${e.message}")
        }
    }
}

// ── Pindah fokus ke field berikutnya bila masih ada dalam urutan
internal fun pindahFokusBerikut(urutanFokus: List<FocusRequester>, idxFokus: MutableState<Int>) {
    // Example: from Stok (6) the target is 7, SIMPAN. From SIMPAN the target is 8, which is past
    // the end, so focus stays put.
    val tujuan = idxFokus.value + 1
    // Past the last entry nothing moves; a requester not attached to a shown field is skipped.
    if (tujuan in urutanFokus.indices) {
        runCatching { urutanFokus[tujuan].requestFocus() }
    }
}

/** The cost of one piece of a variant. */
internal fun hitungModalPerPcs(v: BarangVarianEntity): Double = v.modal
