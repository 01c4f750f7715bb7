package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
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

@Composable
fun CustomerTypeContent(
    onDismiss: () -> Unit,
    snackbarHostState: SnackbarHostState,
    pakaiWorkspaceErp: Boolean = false
) {
    val scope = rememberCoroutineScope()
    var types by remember { mutableStateOf(emptyList<CustomerTypeEntity>()) }
    var showForm by remember { mutableStateOf(false) }
    var editItem by remember { mutableStateOf<CustomerTypeEntity?>(null) }
    var formNama by remember { mutableStateOf("") }
    var formSortOrder by remember { mutableStateOf("0") }
    var showDeleteDialog by remember { mutableStateOf<CustomerTypeEntity?>(null) }
    val db = remember { DatabaseHelper.database }
    val isWideScreen by AppViewportState.isWideScreenState()

    // FITUR SORTING & CARI
    var searchText by remember { mutableStateOf("") }
    var urutKey by remember { mutableStateOf("urutan") }
    var urutNaik by remember { mutableStateOf(true) }
    // This list is derived state, recomputed by the effect below whenever the search, data or sort
    // settings change.
    var filteredTypes by remember { mutableStateOf(emptyList<CustomerTypeEntity>()) }

    // Fungsi muat ulang data — selalu ambil LIVE dari database
    fun loadData() {
        // Each call launches a separate coroutine, so overlapping reloads each assign types and
        // the last to finish wins.
        scope.launch {
            types = db.customerTypeDao().selectAllList()
        }
    }

    // Load awal + refresh saat isyarat diterima
    LaunchedEffect(Unit) { 
        loadData() 
    }
    
    // Reloads on every received signal, in addition to the initial load.
    LaunchedEffectIsyarat {
        loadData()
    }

    // Logika Filter & Sort
    LaunchedEffect(searchText, types, urutKey, urutNaik) {
        // A blank search shows every type; otherwise the name is matched case-insensitively
        // anywhere in the string.
        val tersaring = if (searchText.isBlank()) types
                        else types.filter { it.nama.contains(searchText, ignoreCase = true) }

        // Only the key "urutan" sorts by sortOrder; any other key sorts by name.
        val hasil = when (urutKey) {
            "urutan" -> tersaring.sortedBy { it.sortOrder }
            else     -> tersaring.sortedBy { it.nama }
        }

        // Descending order reverses the ascending result, so items with equal keys also appear in
        // reverse of their ascending order.
        filteredTypes = if (urutNaik) hasil else hasil.reversed()
    }

    // Fungsi simpan tipe — non-blocking, cocok untuk dipanggil dari coroutine
    val simpanTipe: suspend () -> Unit = simpan@{
        // The name is trimmed and upper-cased before saving, so " vip " is stored as "VIP".
        val nama = formNama.trim().uppercase()
        // Input is limited to digits, so this falls back to 0 only for an empty field or a number
        // too large for Int.
        val sortOrder = formSortOrder.toIntOrNull() ?: 0

        // A name of only spaces passes the button's isNotBlank check only if it is all whitespace,
        // which is caught here; nothing is written to the database.
        if (nama.isEmpty()) {
            snackbarHostState.showSnackbar("Nama tipe tidak boleh kosong")
            return@simpan
        }

        try {
            // With an item in edit, copy keeps its id so the row is updated; otherwise a new
            // entity is inserted.
            if (editItem != null) {
                db.customerTypeDao().update(editItem!!.copy(nama = nama, sortOrder = sortOrder))
            } else {
                db.customerTypeDao().insert(
                    CustomerTypeEntity(nama = nama, sortOrder = sortOrder)
                )
            }
            // Reset form secara bersih setelah berhasil
            editItem = null
            formNama = ""
            formSortOrder = "0"
            showForm = false
            // loadData starts its own coroutine, so the list may refresh before or after the
            // snackbar below, which suspends until dismissed.
            loadData()
            snackbarHostState.showSnackbar("Tipe berhasil disimpan")
        } catch (e: Exception) {
            // On failure the form stays open with its values kept, so the user can correct the
            // input and save again.
            snackbarHostState.showSnackbar("Gagal simpan: ${e.message}")
        }
    }

    // The dialog is cleared and the list reloaded only after deleteById returns.
    val hapusTipe: suspend (CustomerTypeEntity) -> Unit = { t ->
        db.customerTypeDao().deleteById(t.id)
        showDeleteDialog = null
        loadData()
        snackbarHostState.showSnackbar("Tipe berhasil dihapus")
    }

    if (pakaiWorkspaceErp) {
        // Here the delete request targets the item being edited; with no item in edit,
        // showDeleteDialog stays null and no dialog opens.
        CustomerTypeWorkspaceView(
            types          = filteredTypes,
            searchText     = searchText,
            onSearchChange = { searchText = it },
            onAddNew       = { 
                editItem = null
                formNama = ""
                formSortOrder = "0"
            },
            onEdit         = { t -> 
                editItem = t
                formNama = t.nama
                formSortOrder = t.sortOrder.toString()
            },
            onSave         = { scope.launch { simpanTipe() } },
            onCancel       = { 
                editItem = null
                formNama = ""
                formSortOrder = "0"
            },
            onDeleteRequest = { showDeleteDialog = editItem },
            onDeleteConfirm = { scope.launch { showDeleteDialog?.let { hapusTipe(it) } } },
            onDeleteCancel  = { showDeleteDialog = null },
            showDeleteDialog = showDeleteDialog != null,
            editItem       = editItem,
            formNama       = formNama,
            onFormNamaChange = { formNama = it },
            formSortOrder  = formSortOrder,
            onFormSortOrderChange = { formSortOrder = it.filter { c -> c.isDigit() } },
            snackbarHostState = snackbarHostState,
            notificationLevel = ToastLevel.Info,
            modifier       = Modifier.fillMaxSize()
        )
    } else {
        // ── UI LEGACY ──
        Column(modifier = Modifier.fillMaxWidth()) {
            LocalHeaderSection(
                title = "Kelola Tipe Customer",
                onDismiss = onDismiss
            )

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
                    tooltip = "Nama tipe customer",
                    modifier = Modifier.fillMaxWidth()
                )
                CustomInput(
                    value = formSortOrder,
                    onValueChange = { formSortOrder = it.filter { c -> c.isDigit() } },
                    label = "Urutan",
                    tooltip = "Urutan tampilan tipe customer",
                    modifier = Modifier.fillMaxWidth()
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    CustomButton(
                        text = "SIMPAN",
                        onClick = { if (formNama.isNotBlank()) scope.launch { simpanTipe() } },
                        tooltip = "Simpan data tipe customer"
                    )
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
                // Clearing editItem and the fields first ensures the form opens in add mode rather
                // than keeping a previous edit.
                CustomIconButton(
                    icon        = Icons.Default.AddCircle,
                    onClick     = {
                        editItem      = null
                        formNama      = ""
                        formSortOrder = "0"
                        showForm = true
                    },
                    contentDescription = "Tambah",
                    tooltip = "Tambah tipe pelanggan baru"
                )
            }

            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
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
                        tooltip = "Cari tipe customer berdasarkan nama"
                    )
                }
            }

            Spacer(Modifier.height(8.dp))

            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 16.dp)
            ) {
                // Items are keyed by id, so ids must be unique within the list.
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
    // item even if the list has since changed.
    showDeleteDialog?.let { t ->
        CustomDialog(
            title            = "Hapus Tipe",
            message          = "Hapus tipe '${t.nama}'?",
            onConfirmRequest = { scope.launch { hapusTipe(t) } },
            onDismissRequest = { showDeleteDialog = null },
            onCancelRequest  = { showDeleteDialog = null },
            type             = DialogType.QUESTION
        )
    }
}
