/*
 * Manages customer types in a Compose screen. It reads all types from the database, filters them
 * by a search text, sorts them by order or name, and lets the user add, edit and delete entries.
 * All state lives in `remember`ed Compose state inside `CustomerTypeContent`. `loadData` launches
 * a query that replaces `types`, and an effect rebuilds `filteredTypes` from `types` whenever the
 * list, search text or sort settings change. The save and delete lambdas write through the DAO,
 * reset the form state and reload. The top-level helpers below offer the same actions outside the
 * composable, and they include a separate upsert-based save that builds a full entity with id and
 * row version.
 */
package snr.keikopos.feature.master

import snr.keikopos.shared.repository.versiSimpanOperator
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.ui.Alignment
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.feature.master.ui2.CustomerTypeWorkspaceView
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DialogType
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.ToastLevel
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import java.util.UUID
import snr.keikopos.db.KeikoDatabase

/**
 * Renders either the workspace layout or the legacy form-and-list layout, picked by
 * `pakaiWorkspaceErp`. Both layouts share the same state, filtering and save/delete logic; only
 * the legacy layout draws the delete dialog at the bottom.
 */
@Composable
fun CustomerTypeContent(
    onDismiss: () -> Unit,
    snackbarHostState: SnackbarHostState,
    pakaiWorkspaceErp: Boolean = false
) {
    val scope = rememberCoroutineScope()
    // Raw list as last read from the database; the UI never shows it directly, only the derived
    // `filteredTypes`.
    var types by remember { mutableStateOf(emptyList<CustomerTypeEntity>()) }
    var showForm by remember { mutableStateOf(false) }
    // Null means the form is adding a new type; non-null means the form edits this entity. The
    // workspace also passes it as the selected row, and the list uses it to bold the matching row.
    var editItem by remember { mutableStateOf<CustomerTypeEntity?>(null) }
    var formNama by remember { mutableStateOf("") }
    // Kept as text so the input field can hold it; it is parsed with `toIntOrNull` only at save
    // time.
    var formSortOrder by remember { mutableStateOf("0") }
    // Holds the entity waiting for delete confirmation; null means no dialog is shown.
    var showDeleteDialog by remember { mutableStateOf<CustomerTypeEntity?>(null) }
    val db = remember { DatabaseHelper.database }
    val isWideScreen by AppViewportState.isWideScreenState

    // FITUR SORTING & CARI
    var searchText by remember { mutableStateOf("") }
    // "urutan" sorts by `sortOrder`; any other key sorts by `nama`.
    var urutKey by remember { mutableStateOf("urutan") }
    var urutNaik by remember { mutableStateOf(true) }
    var filteredTypes by remember { mutableStateOf(emptyList<CustomerTypeEntity>()) }

    // Fungsi muat ulang data — selalu ambil LIVE dari database
    fun loadData() {
        // Returns at once. `types` changes only when the query finishes, so code right after a
        // call still sees the old list.
        scope.launch {
            types = db.customerTypeDao().selectAllList()
        }
    }

    // Load awal + refresh saat isyarat diterima
    LaunchedEffect(Unit) { 
        loadData() 
    }
    
    LaunchedEffectIsyarat {
        loadData()
    }

    // Logika Filter & Sort
    LaunchedEffect(searchText, types, urutKey, urutNaik) {
        // The match is case-insensitive: searching "ret" keeps "RETAIL". Blank or whitespace-only
        // text keeps every entry.
        val tersaring = if (searchText.isBlank()) types
                        else types.filter { it.nama.contains(searchText, ignoreCase = true) }

        // This name sort compares the raw strings, so it is case-sensitive, unlike
        // `NamaComparator` further down.
        val hasil = when (urutKey) {
            "urutan" -> tersaring.sortedBy { it.sortOrder }
            else     -> tersaring.sortedBy { it.nama }
        }

        // Descending order is made by reversing the ascending result. Entries with equal keys
        // therefore also swap their relative order.
        filteredTypes = if (urutNaik) hasil else hasil.reversed()
    }

    // Fungsi simpan tipe — non-blocking, cocok untuk dipanggil dari coroutine
    val simpanTipe: suspend () -> Unit = simpan@{
        // Trims and upper-cases the name, so "  retail " is saved as "RETAIL". A name that is only
        // whitespace becomes empty and is rejected below.
        val nama = formNama.trim().uppercase()
        // An empty field gives 0. A digit string too long for Int also makes `toIntOrNull` return
        // null, so it saves as 0 too.
        val sortOrder = formSortOrder.toIntOrNull() ?: 0

        if (nama.isEmpty()) {
            snackbarHostState.showSnackbar("Nama tipe tidak boleh kosong")
            return@simpan
        }

        try {
            // When editing, `copy` keeps every other field of the edited entity and replaces only
            // the name and order.
            if (editItem != null) {
                db.customerTypeDao().update(editItem!!.copy(nama = nama, sortOrder = sortOrder))
            } else {
                db.customerTypeDao().insert(
                    CustomerTypeEntity(nama = nama, sortOrder = sortOrder)
                )
            }
            // Reset form secara bersih setelah berhasil
            editItem = null
            // The form resets only after the DAO call returns. If it throws, the catch below keeps
            // the entered values so the user can retry.
            formNama = ""
            formSortOrder = "0"
            showForm = false
            loadData()
            snackbarHostState.showSnackbar("Tipe berhasil disimpan")
        } catch (e: Exception) {
            // Any exception from insert or update ends up here as a snackbar message; the form
            // stays open.
            snackbarHostState.showSnackbar("Gagal simpan: ${e.message}")
        }
    }

    // After deleting, it closes the dialog. If the deleted entry is the one in the form, it also
    // clears the form, so a later save does not try to update a removed row.
    val hapusTipe: suspend (CustomerTypeEntity) -> Unit = { t ->
        db.customerTypeDao().deleteById(t.id)
        showDeleteDialog = null
        if (editItem?.id == t.id) {
            editItem = null
            formNama = ""
            formSortOrder = "0"
        }
        loadData()
        snackbarHostState.showSnackbar("Tipe berhasil dihapus")
    }

    // The workspace branch has no `showForm` toggle; its form is driven only by `editItem`.
    if (pakaiWorkspaceErp) Column {
        LocalHeaderSection(title = "Kelola Tipe Customer", onClose = onDismiss)
        // A delete request targets the selected `editItem`. With nothing selected,
        // `showDeleteDialog` stays null and no confirmation is shown. Order input is filtered to
        // digits, as in the legacy form.
        CustomerTypeWorkspaceView(
            items          = filteredTypes,
            searchText     = searchText,
            onSearchTextChange = { searchText = it },
            onAdd          = { 
                editItem = null
                formNama = ""
                formSortOrder = "0"
            },
            onSelect       = { t -> 
                editItem = t
                formNama = t.nama
                formSortOrder = t.sortOrder.toString()
            },
            onSave         = { scope.launch { simpanTipe() } },
            onReset        = { 
                editItem = null
                formNama = ""
                formSortOrder = "0"
            },
            onRequestDelete = { showDeleteDialog = editItem },
            onConfirmDelete = { scope.launch { showDeleteDialog?.let { hapusTipe(it) } } },
            onDismissDelete = { showDeleteDialog = null },
            showDeleteConfirm = showDeleteDialog != null,
            selected       = editItem,
            formNama       = formNama,
            onFormNamaChange = { formNama = it },
            formSortOrder  = formSortOrder,
            onFormSortOrderChange = { formSortOrder = it.filter { c -> c.isDigit() } },
            snackbarHostState = snackbarHostState,
            toastLevel     = ToastLevel.Info,
            modifier       = Modifier.fillMaxSize()
        )
    } else {
        // ── UI LEGACY ──
        Column(modifier = Modifier.fillMaxWidth()) {
            LocalHeaderSection(
                title = "Kelola Tipe Customer",
                onClose = onDismiss
            )

            // The legacy layout shows either the form or the add button, never both.
            if (showForm) {
                Column(
                    modifier = Modifier
                        .padding(16.dp)
                        .imePadding(),
                    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.fieldVerticalSpacing)
                ) {
                Text(
                    if (editItem != null) "Edit Tipe" else "Tambah Tipe Baru",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                CustomInput(
                    value = formNama,
                    onValueChange = { formNama = it },
                    label = "Nama Tipe",
                    supportingText = "Nama tipe customer",
                    modifier = Modifier.fillMaxWidth()
                )
                // Non-digits are removed as typed, so "-3" becomes "3" and negative orders cannot
                // be entered here.
                CustomInput(
                    value = formSortOrder,
                    onValueChange = { formSortOrder = it.filter { c -> c.isDigit() } },
                    label = "Urutan",
                    supportingText = "Urutan tampilan tipe customer",
                    modifier = Modifier.fillMaxWidth()
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // This check skips launching when the name is blank; `simpanTipe` checks again
                    // after trimming.
                    CustomButton(
                        text = "SIMPAN",
                        onClick = { if (formNama.isNotBlank()) scope.launch { simpanTipe() } },
                        tooltip = "Simpan data tipe customer"
                    )
                    // Cancel hides the form and clears `editItem` but leaves the field texts. The
                    // add button and the edit action overwrite them before the form opens again.
                    CustomButton(
                        text = "BATAL",
                        onClick = { showForm = false; editItem = null },
                        containerColor = MaterialTheme.colorScheme.error,
                        tooltip = "Batalkan dan reset form",
                        variant = CustomButtonVariant.Neutral
                    )
                }
                Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                }
            } else {
                // Clears any leftover edit state before opening an empty form.
                CustomIconButton(
                    icon        = Icons.Default.AddCircle,
                    onClick     = {
                        editItem      = null
                        formNama      = ""
                        formSortOrder = "0"
                        showForm = true
                    },
                    contentDescription = "Tambah",
                    tooltipText = "Tambah tipe pelanggan baru"
                )
            }

            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                // The keys in `daftarUrut` must match the `urutKey` values handled in the sort
                // effect: "urutan" sorts by order, anything else by name.
                BarisCariUrut(
                    isWideScreen = isWideScreen,
                    daftarUrut = listOf("urutan" to "Urutan", "nama" to "Nama"),
                    urutKey = urutKey,
                    onUrutKeyChange = { urutKey = it },
                    urutNaik = urutNaik,
                    onUrutNaikChange = { urutNaik = it }
                ) { mod ->
                    CustomInput(
                        value = searchText,
                        onValueChange = { searchText = it },
                        label = "Cari",
                        modifier = mod,
                        placeholder = "Nama tipe...",
                        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                        supportingText = "Cari tipe customer berdasarkan nama"
                    )
                }
            }

            Spacer(Modifier.height(8.dp))

            // `weight(1f)` makes the list take the height left in the column below the header,
            // form and search row.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 16.dp)
            ) {
                // Rows are keyed by `id`, so ids must be unique within the list. Row state follows
                // its entity when filtering or sorting reorders the list.
                items(filteredTypes, key = { it.id }) { t ->
                    CustomerTypeItem(
                        t        = t,
                        editItem = editItem,
                        onEdit   = { 
                            editItem = t
                            formNama = t.nama
                            formSortOrder = t.sortOrder.toString()
                            showForm = true
                        },
                        onDelete = { showDeleteDialog = t }
                    )
                }
            }
        }
    }

    // The dialog holds the item captured when delete was requested, so confirming deletes that
    // item even if the list has since changed. The workspace shows its own dialog.
    showDeleteDialog?.takeIf { !pakaiWorkspaceErp }?.let { t ->
        CustomDialog(
            title            = "Hapus Tipe",
            message          = "Hapus tipe '${t.nama}'?",
            onConfirm        = { scope.launch { hapusTipe(t) } },
            onDismiss        = { showDeleteDialog = null },
            type             = DialogType.QUESTION
        )
    }
}

/**
 * The `MutableState` is read inside the coroutine, so it deletes whatever entity is pending when
 * the coroutine runs. If the value is null by then, nothing happens.
 */
fun CoroutineScope.CustomerTypeDeleteConfirm(
    showDeleteDialog: MutableState<CustomerTypeEntity?>,
    hapusTipe: suspend (CustomerTypeEntity) -> Unit
) = launch {
    showDeleteDialog.value?.let { hapusTipe(it) }
}

/**
 * Launches the given delete lambda for a fixed entity and returns its `Job`.
 */
fun CoroutineScope.DeleteCustomerType(
    hapusTipe: suspend (CustomerTypeEntity) -> Unit,
    t: CustomerTypeEntity
) = launch { hapusTipe(t) }

/**
 * Builds an edit callback that does the same four writes as the legacy list's `onEdit`.
 */
fun EditCustomerTypeAction(
    type: CustomerTypeEntity,
    editItem: MutableState<CustomerTypeEntity?>,
    formNama: MutableState<String>,
    formSortOrder: MutableState<String>,
    showForm: MutableState<Boolean>,
): () -> Unit = {
    editItem.value = type
    formNama.value = type.nama
    formSortOrder.value = type.sortOrder.toString()
    showForm.value = true
}

/**
 * Compares lower-cased names, so "apple" sorts before "Banana" here. The in-screen name sort
 * compares case-sensitively and would put "Banana" first.
 */
fun NamaComparator(a: CustomerTypeEntity, b: CustomerTypeEntity) =
    compareValues(a.nama.lowercase(), b.nama.lowercase())

/**
 * Orders by the numeric `sortOrder`; equal orders compare as 0.
 */
fun SortOrderComparator(a: CustomerTypeEntity, b: CustomerTypeEntity) =
    compareValues(a.sortOrder, b.sortOrder)

/**
 * Launches the save lambda and returns its `Job`; `SaveCustomerTypeRequest` below has the same
 * body.
 */
fun CoroutineScope.SaveCustomerTypeAction(simpanTipe: suspend () -> Unit) = launch { simpanTipe() }

fun CoroutineScope.SaveCustomerTypeRequest(simpanTipe: suspend () -> Unit) = launch { simpanTipe() }

/**
 * Builds a callback that marks the given entity for delete confirmation.
 */
fun ShowDeleteDialogAction(
    type: CustomerTypeEntity,
    showDeleteDialog: MutableState<CustomerTypeEntity?>,
): () -> Unit = { showDeleteDialog.value = type }

// Resolves the lazy-list key of the item at an index.
class KeyAt(
  private val key: (Any?) -> Any,
  private val items: List<Any?>
) : (Int) -> Any {
  /**
   * An index outside `items` throws `IndexOutOfBoundsException`.
   */
  override fun invoke(index: Int): Any {
    return key(items[index])
  }
}

// Resolves the lazy-list content type of the item at an index.
class ContentTypeAt(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>
) : (Int) -> Any? {
  /**
   * Same lookup as `KeyAt`, with the same failure for an out-of-range index.
   */
  override fun invoke(index: Int): Any? {
    return contentType(items[index])
  }
}

// Maps a list index to the key of the item at that position.
fun ItemKeyLambda(key: (CustomerTypeEntity) -> Any, items: List<CustomerTypeEntity>): (Int) -> Any =
    { index -> key(items[index]) }

// Maps a list index to the content type of the item at that position.
fun ItemContentTypeLambda(contentType: (CustomerTypeEntity) -> Any?, items: List<CustomerTypeEntity>): (Int) -> Any? =
    { index -> contentType(items[index]) }

// Default content type for list items: none.
object ItemKeyDefault : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}

/**
 * Always returns null for any entity.
 */
fun NullContentType(it: CustomerTypeEntity): Nothing? = null

/**
 * This save differs from the in-screen lambda. It builds a complete entity and calls `upsert` once
 * for both cases, and it keeps the name's letter case (trimmed only). It also clears neither the
 * name nor the order fields after saving.
 */
private suspend fun simpanTipe(
    db: KeikoDatabase,
    snackbarHostState: SnackbarHostState,
    formNama: MutableState<String>,
    editItem: MutableState<CustomerTypeEntity?>,
    formSortOrder: MutableState<String>,
    showForm: MutableState<Boolean>,
    scope: CoroutineScope,
    types: MutableState<List<CustomerTypeEntity>>,
) {
    // A blank name returns silently, with no snackbar.
    if (formNama.value.isBlank()) return

    val dao = db.customerTypeDao()

    // Editing keeps the existing id, `isDefault` and `isActive`; a new entry gets a random UUID
    // with `isDefault` 0 and `isActive` 1. `createdAt` is set to the current time on every save,
    // and `dirty` is set to 1. `rowVersion` comes from `versiSimpanOperator`, which gets the
    // previous version, or null for a new entry.
    val entity = CustomerTypeEntity(
        id          = editItem.value?.id ?: UUID.randomUUID().toString(),
        nama        = formNama.value.trim(),
        isDefault   = editItem.value?.isDefault ?: 0,
        sortOrder   = formSortOrder.value.toIntOrNull() ?: 0,
        isActive    = editItem.value?.isActive ?: 1,
        createdAt   = System.currentTimeMillis(),
        dirty       = 1,
        deletedAt   = 0,
        rowVersion  = versiSimpanOperator(editItem.value?.rowVersion),
    )

    // The entity's id decides whether this writes a new row or replaces the edited one.
    dao.upsert(entity)

    // Only the visibility flag and the edit target are reset; `formNama` and `formSortOrder` keep
    // their values.
    showForm.value = false
    editItem.value = null

    // Calls the top-level `loadData` overload below, which writes into the passed `MutableState`
    // rather than the composable's local `types`.
    loadData(scope, db, types)
    snackbarHostState.showSnackbar("Tipe berhasil disimpan")
}

/** Reads the customer types into [types]. */
private fun loadData(scope: CoroutineScope, db: KeikoDatabase, types: MutableState<List<CustomerTypeEntity>>) {
    // Fire-and-forget, like the in-screen version: `types` updates only after the query completes.
    scope.launch { types.value = db.customerTypeDao().selectAllList() }
}

/** One customer type of the list: name and order, with edit and delete. */
@Composable
private fun CustomerTypeItem(t: CustomerTypeEntity, editItem: CustomerTypeEntity?, onEdit: () -> Unit, onDelete: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        // The row whose id matches `editItem` is drawn bold, marking the entry currently in the
        // form.
        Text(t.nama, Modifier.weight(1f), fontWeight = if (editItem?.id == t.id) FontWeight.Bold else FontWeight.Normal)
        Text("Urutan ${t.sortOrder}", style = MaterialTheme.typography.bodySmall)
        CustomIconButton(Icons.Default.Edit, onEdit, contentDescription = "Ubah ${t.nama}")
        CustomIconButton(Icons.Default.Delete, onDelete, contentDescription = "Hapus ${t.nama}", tint = MaterialTheme.colorScheme.error)
    }
}
