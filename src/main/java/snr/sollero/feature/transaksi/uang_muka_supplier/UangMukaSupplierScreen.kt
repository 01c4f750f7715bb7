/*
 * Records down payments to suppliers and lists the ones saved, all in one column: a form row, a
 * filter row, one page of records, and page buttons. The view model holds all the state. The
 * screen reads the supplier list, the current page, the page number and the counts from it, and
 * sends every edit back through a property or a method reference. Each row gets its colours from
 * two helpers, built once from the theme palette and then called for each record.
 */
package snr.sollero.feature.transaksi.uang_muka_supplier

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Badge
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.UangMukaSupplierEntity
import snr.keikopos.feature.transaksi.AksiHapus
import snr.keikopos.feature.transaksi.BarisForm
import snr.keikopos.feature.transaksi.FilterRiwayat
import snr.keikopos.feature.transaksi.Pilihan
import snr.keikopos.feature.transaksi.rememberRiwayat
import snr.keikopos.feature.transaksi.uang_muka_supplier.ItemContentTypeLookup
import snr.keikopos.feature.transaksi.uang_muka_supplier.ItemKeyLookup
import snr.keikopos.feature.transaksi.uang_muka_supplier.NullItemKey
import snr.keikopos.feature.transaksi.uang_muka_supplier.UangMukaSupplierViewModel
import snr.keikopos.feature.transaksi.uang_muka_supplier.ui2.UangMukaSupplierSisaColor
import snr.keikopos.feature.transaksi.uang_muka_supplier.ui2.UangMukaSupplierStatusColor
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.SupplierModel
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.components.ErpMoneyField
import snr.keikopos.ui2.components.ErpTextField
import snr.keikopos.ui2.theme.rememberErpColors

/** Down payments to suppliers: the supplier, amount, method and note to save, and the payments saved. */
@Composable
fun UangMukaSupplierScreen(onBack: () -> Unit) {
    val vm = rememberRiwayat { UangMukaSupplierViewModel(it) }
    val c = rememberErpColors()
    // Both helpers are used as functions of a record that return a colour, so each row is coloured
    // by its own data.
    val warnaStatus = UangMukaSupplierStatusColor(c)
    val warnaSisa = UangMukaSupplierSisaColor(c)
    // The same lambda builds the dropdown options and matches a pick back to a supplier. A null
    // nama leaves a trailing space, so kode "S01" with no name gives "S01 ".
    val label = { s: SupplierModel -> "${s.kode} ${s.nama.orEmpty()}" }
    Column {
        // The subtitle shows vm.pesan while it is non-null and otherwise falls back to "DP ke
        // supplier".
        CommonTopAppBar("Uang Muka Supplier", vm.pesan ?: "DP ke supplier", onBack)
        BarisForm {
            // When nothing is picked, the field shows an empty string. A pick is matched by label,
            // so two suppliers with the same label resolve to the first one, and a label with no
            // match sets supplier to null.
            CustomExposedDropdown(vm.supplier?.let(label).orEmpty(), "Supplier", vm.suppliers.value.map(label),
                { p -> vm.supplier = vm.suppliers.value.firstOrNull { label(it) == p } }, Modifier.width(260.dp))
            ErpMoneyField(vm.jumlah, { vm.jumlah = it }, Modifier.width(160.dp), label = "Jumlah")
            Pilihan(listOf("TUNAI", "TRANSFER"), vm.metodeBayar) { vm.metodeBayar = it }
            ErpTextField(vm.keterangan, vm::onKeteranganChange, "Keterangan", Modifier.width(240.dp))
            ErpButton("Simpan", vm::simpan, variant = ErpButtonVariant.PRIMARY)
        }
        FilterRiwayat(vm, vm::onDateFilterChange, vm::onSearchTermChange, vm::onSearchTermChange, vm::onTampilkanYangDihapusChange)
        // The page is read once, so the count, the keys and the row lookups all use the same list.
        val hal = vm.halaman
        LazyColumn(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            // Rows are keyed by the entity id, so each row stays with its record when the page
            // contents shift.
            items(hal.size, ItemKeyLookup({ (it as UangMukaSupplierEntity).id }, hal), ItemContentTypeLookup(NullItemKey, hal)) { i ->
                val u = hal[i]
                Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), Arrangement.spacedBy(12.dp), Alignment.CenterVertically) {
                    Text(u.noTrx, Modifier.weight(1.2f), color = warnaStatus(u))
                    Text(u.tanggal, Modifier.weight(1.2f))
                    // When namaSupplier is null, the supplier field is shown instead.
                    Text(u.namaSupplier ?: u.supplier, Modifier.weight(1.5f))
                    Text(u.metodeBayar, Modifier.weight(0.8f))
                    Text(formatThousandSeparator(u.jumlah), Modifier.weight(1f))
                    Text("Sisa ${formatThousandSeparator(u.sisa)}", Modifier.weight(1f), color = warnaSisa(u))
                    // An isDeleted value of 1 marks a deleted record. It shows a badge and
                    // switches the action to restore.
                    if (u.isDeleted == 1) Badge(containerColor = MaterialTheme.colorScheme.primary) { DeletedLabel() }
                    AksiHapus(u.isDeleted == 1, { vm.hapus(u) }, { vm.pulihkan(u) })
                }
            }
        }
        Row(Modifier.padding(horizontal = 12.dp), Arrangement.spacedBy(8.dp), Alignment.CenterVertically) {
            // Both buttons pass page ± 1 unchanged; this screen clamps neither end.
            ErpButton("◀", { vm.onPageChange(vm.page - 1) }, compact = true)
            // The count is the size of the filtered list, not of the current page.
            Text("Hal ${vm.page}/${vm.jumlahHalaman} · ${vm.tersaring.size} baris")
            ErpButton("▶", { vm.onPageChange(vm.page + 1) }, compact = true)
        }
    }
}
