/*
 * Shows the chart of accounts as one scrolling list, with a search field and two edit dialogs
 * drawn over it. The screen makes a CoAViewModel from the current repository switcher and disposes
 * of it when the screen leaves composition. It reads everything from vm.state on each
 * recomposition. User actions go straight to view model callbacks. State flags set by the view
 * model decide which dialog shows, whether it creates or edits, and whether saving is under way.
 * Dialog fields are local text state, seeded from the selected account or header and parsed only
 * when Simpan is pressed.
 */
package snr.keikopos.feature.akuntansi.coa

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunHeaderEntity
import snr.keikopos.global.CommonTopAppBar

/** The chart of accounts: the tree by category, group and header, search, and the account and header dialogs. */
@Composable
fun CoAScreen(onBack: () -> Unit) {
    val switcher = LocalRepositorySwitcher.current
    // The view model is remembered without a key, so a different switcher value arriving later
    // does not rebuild it; only leaving composition ends it, through the onDispose below.
    val vm = remember { CoAViewModel(switcher) }
    DisposableEffect(vm) { onDispose { vm.dispose() } }
    // The view model's own first load writes its state before this composition has stored it;
    // loading again once the screen stands makes the tree show.
    LaunchedEffect(vm) { vm.loadData() }
    // Every branch below reads this one snapshot of the view model state taken during the current
    // recomposition.
    val s = vm.state

    Column(Modifier.fillMaxSize()) {
        CommonTopAppBar("CoA (Daftar Akun)", "Chart of Account", onBack)
        Row(Modifier.padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(s.searchQuery, vm::onSearchChanged, Modifier.weight(1f), label = { Text("Cari nama / kode akun") }, singleLine = true)
            Button(vm::onAddNew) { Text("Tambah Akun") }
        }
        // The message stays on screen until the user taps it; the tap calls consumeToast.
        s.toastMessage?.let { Text(it, Modifier.padding(horizontal = 8.dp).clickable { vm.consumeToast() }, color = MaterialTheme.colorScheme.primary) }
        if (s.isLoading) Text("Memuat...", Modifier.padding(8.dp))
        LazyColumn(Modifier.weight(1f).padding(horizontal = 8.dp)) {
            // The list comes already flattened and ordered from the view model; the when only
            // picks a row layout, and the leading spaces in each text mark depth: category, then
            // group, header and account.
            items(s.groupedList) { item ->
                when (item) {
                    is CoAGroupedItem.CategoryHeader -> Text("${item.category.id} ${item.category.nama.orEmpty()}", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    is CoAGroupedItem.GroupHeader -> Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("  ${item.group.id} ${item.group.nama}", Modifier.weight(1f), fontWeight = FontWeight.Bold)
                        // This row button is the only place on this screen that starts a new
                        // header, and it sends the group's id along.
                        TextButton({ vm.onAddHeader(item.group.id) }) { Text("+ Header") }
                    }
                    is CoAGroupedItem.HeaderItem -> Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("    ${item.header.id} ${item.header.nama}", Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                        TextButton({ vm.onEditHeader(item.header) }) { Text("Ubah Header") }
                        // Deleting a header goes straight to the view model from the row, with no
                        // confirmation step on this screen.
                        TextButton({ vm.onDeleteHeader(item.header.id) }) { Text("Hapus Header") }
                    }
                    is CoAGroupedItem.AkunItem -> Text(
                        "      ${item.akun.kodeAkun}  ${item.akun.nama}  (${if (item.akun.labaRugi == 1) "Laba Rugi" else "Neraca"})",
                        Modifier.fillMaxWidth().clickable { vm.onAkunClicked(item.akun) }.padding(vertical = 2.dp),
                    )
                }
            }
        }
    }

    if (s.showDialog) {
        val awal = s.selectedAkun
        // Keying remember on awal resets the fields whenever a different account is selected; for
        // a new account awal is null, so all three fields start empty.
        var kode by remember(awal) { mutableStateOf(awal?.kodeAkun.orEmpty()) }
        var nama by remember(awal) { mutableStateOf(awal?.nama.orEmpty()) }
        var header by remember(awal) { mutableStateOf(awal?.headerId?.toString().orEmpty()) }
        AlertDialog(
            onDismissRequest = vm::onDismissDialog,
            title = { Text(if (s.isEditMode) "Ubah Akun" else "Akun Baru") },
            text = {
                Column {
                    // The code is locked when editing because the saved entity is a copy of awal,
                    // which keeps awal's own kodeAkun whatever this field holds.
                    OutlinedTextField(kode, { kode = it }, label = { Text("Kode Akun") }, singleLine = true, enabled = !s.isEditMode)
                    OutlinedTextField(nama, { nama = it }, label = { Text("Nama Akun") }, singleLine = true)
                    OutlinedTextField(header, { header = it }, label = { Text("Header (id)") }, singleLine = true)
                }
            },
            confirmButton = {
                TextButton({
                    // The header text must parse as an Int after trimming: " 12 " gives 12, while
                    // "12a" gives null and the tap does nothing, with no message shown.
                    val h = header.trim().toIntOrNull() ?: return@TextButton
                    if (kode.isBlank() || nama.isBlank()) return@TextButton
                    // When editing, only headerId and nama are replaced on a copy of the existing
                    // entity. When creating, a new entity is built from the trimmed code, header
                    // and name, and the copy then sets the same header and name again.
                    vm.onSaveAkun((awal ?: AkunEntity(kode.trim(), h, nama.trim())).copy(headerId = h, nama = nama.trim()))
                }, enabled = !s.isSaving) { Text("Simpan") }
            },
            dismissButton = {
                Row {
                    // The dialog closes right after the delete is requested, without waiting to
                    // see whether it succeeded.
                    if (s.isEditMode && awal != null) TextButton({ vm.onDeleteAkun(awal.kodeAkun); vm.onDismissDialog() }) { Text("Hapus") }
                    TextButton(vm::onDismissDialog) { Text("Batal") }
                }
            },
        )
    }

    if (s.showHeaderDialog) {
        val awal = s.selectedHeader
        // As with the account dialog, these fields reset when the selected header changes and
        // start empty when none is selected.
        var id by remember(awal) { mutableStateOf(awal?.id?.toString().orEmpty()) }
        var nama by remember(awal) { mutableStateOf(awal?.nama.orEmpty()) }
        var grup by remember(awal) { mutableStateOf(awal?.groupId?.toString().orEmpty()) }
        AlertDialog(
            onDismissRequest = vm::onDismissHeaderDialog,
            title = { Text(if (s.isHeaderEditMode) "Ubah Header" else "Header Baru") },
            text = {
                Column {
                    OutlinedTextField(id, { id = it }, label = { Text("Id Header") }, singleLine = true, enabled = !s.isHeaderEditMode)
                    OutlinedTextField(nama, { nama = it }, label = { Text("Nama Header") }, singleLine = true)
                    OutlinedTextField(grup, { grup = it }, label = { Text("Grup (id)") }, singleLine = true)
                }
            },
            confirmButton = {
                TextButton({
                    // Both the id and the group must parse as integers or nothing is saved. The
                    // name is trimmed but not checked, so it may be empty.
                    val i = id.trim().toIntOrNull() ?: return@TextButton
                    val g = grup.trim().toIntOrNull() ?: return@TextButton
                    // In edit mode the id field is disabled, so i stays the selected header's own
                    // id.
                    vm.onSaveHeader(AkunHeaderEntity(i, nama.trim(), g))
                }, enabled = !s.isSaving) { Text("Simpan") }
            },
            dismissButton = { TextButton(vm::onDismissHeaderDialog) { Text("Batal") } },
        )
    }
}
