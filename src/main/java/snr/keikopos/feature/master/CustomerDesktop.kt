/*
 * Shows the customer master list as a desktop data grid whose column layout is saved between
 * sessions. The column list feeds a DataGridState together with a row-key function and a value
 * function. The value function turns each customer field into display text plus an optional number
 * for totals. The grid renders each cell through SelCustomer, which reads the same values and
 * styles them per column. Selecting a row or its edit button opens the customer form, and the star
 * button opens point editing.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import snr.keikopos.data.AppSettingService
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.formatNumber
import snr.keikopos.global.desktop.DataGridAlign
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DataGridTipe
import snr.keikopos.global.desktop.DesktopDataGrid
import snr.keikopos.global.desktop.DesktopSelAngka
import snr.keikopos.models.CustomerModel
import snr.keikopos.theme.statusRona

/**
 * Callers supply the list already filtered, since the empty-state message points the user to the
 * search field above.
 */
@Composable
fun CustomerDesktopGrid(
    daftar: List<CustomerModel>, onSelect: (CustomerModel) -> Unit,
    onEditPoint: (CustomerModel) -> Unit, modifier: Modifier = Modifier
) {
    // The layout is read and written under one fixed key, so all customer grids share one saved
    // layout.
    val simpanan = remember { AppSettingService() }; val kunciTataLetak = "desktop_grid_layout_customer"
    // Built once per composition. Rows are keyed by id, falling back to kode when id is blank, so
    // a customer without an id still needs a unique kode. The saved layout is applied right after
    // construction, before the first encode below, so a stored layout is not overwritten by the
    // defaults.
    val state = remember { DataGridState(kolomCustomer(), { c -> c.id.ifBlank { c.kode } }, ::nilaiCustomer).also { it.applyTataLetak(simpanan.getItem(kunciTataLetak)) } }
    // Persist the column layout whenever it changes; failures are ignored
    val tataLetak = state.encodeTataLetak(); LaunchedEffect(tataLetak) { runCatching { simpanan.setItem(kunciTataLetak, tataLetak) } }
    // Totals are shown only for saldo and point. Expanding a row and the edit button both call
    // onSelect.
    DesktopDataGrid(state, daftar, modifier, menyisakanSaldo = true, tampilkanTotal = listOf("saldo", "point"), kosongJudul = "Belum ada customer", kosongPesan = "Tambahkan customer baru, atau ubah kata kunci pencarian di atas.", onExpand = onSelect, aksi = { c -> Row(verticalAlignment = Alignment.CenterVertically) { CustomIconButton(Icons.Default.Edit, { onSelect(c) }, contentDescription = "Ubah customer", tint = MaterialTheme.colorScheme.secondary, size = DesktopMetrics.ctlHSm, tooltipText = "Buka form ubah customer ini"); CustomIconButton(Icons.Default.Star, { onEditPoint(c) }, contentDescription = "Edit Point", tint = MaterialTheme.colorScheme.tertiary, size = DesktopMetrics.ctlHSm, tooltipText = "Edit point pelanggan ini") } }) { item, kolom -> SelCustomer(item, kolom) }
}
/**
 * Widths are relative weights, e.g. nama at 2.2 gets twice the share of kode at 1.0. Only numeric
 * columns carry values that can be totalled.
 */
private fun kolomCustomer() = listOf(DataGridColumn("kode", "Kode", 1.0f, tipe = DataGridTipe.TEKS), DataGridColumn("nama", "Nama", 2.2f), DataGridColumn("tipeHarga", "Tipe Harga", 1.0f, align = DataGridAlign.TENGAH), DataGridColumn("telepon", "Telepon", 1.1f), DataGridColumn("saldo", "Saldo", 1.1f, DataGridAlign.AKHIR, DataGridTipe.ANGKA), DataGridColumn("point", "Point", 0.9f, DataGridAlign.AKHIR, DataGridTipe.ANGKA), DataGridColumn("registered", "Tgl Register", 1.1f, tipe = DataGridTipe.TANGGAL), DataGridColumn("pointExpired", "Expired", 1.0f, tipe = DataGridTipe.TANGGAL), DataGridColumn("pointKonversi", "Konversi", 0.9f, DataGridAlign.AKHIR, DataGridTipe.ANGKA), DataGridColumn("npwp", "NPWP", 1.3f), DataGridColumn("region", "Region", 1.1f), DataGridColumn("pointJoined", "Tgl Ikut Point", 1.1f, tipe = DataGridTipe.TANGGAL), DataGridColumn("alamat", "Alamat", 1.6f), DataGridColumn("email", "Email", 1.2f), DataGridColumn("status", "Status", 0.8f, DataGridAlign.TENGAH, DataGridTipe.BADGE))
/**
 * Any isDeleted value other than 1 counts as active.
 */
private fun statusCustomer(c: CustomerModel) = if (c.isDeleted == 1) "DELETED" else "AKTIF"
/**
 * Null saldo or point shows as formatted zero and adds 0.0 to totals. A null pointKonversi shows
 * blank text but still counts as 0.0. For registered only the first ten characters are kept.
 * Unknown keys give empty text, so a column added to kolomCustomer without a branch here shows a
 * dash.
 */
private fun nilaiCustomer(c: CustomerModel, key: String): DataGridNilai = when (key) { "kode" -> DataGridNilai(c.kode); "nama" -> DataGridNilai(c.nama); "tipeHarga" -> DataGridNilai(c.tipeHarga.orEmpty()); "telepon" -> DataGridNilai(c.telepon.orEmpty()); "saldo" -> DataGridNilai(formatNumber(c.saldo ?: 0.0), c.saldo ?: 0.0); "point" -> DataGridNilai(formatNumber(c.point ?: 0.0), c.point ?: 0.0); "registered" -> DataGridNilai(c.registered?.take(10).orEmpty()); "pointExpired" -> DataGridNilai(c.pointExpired.orEmpty()); "pointKonversi" -> DataGridNilai(c.pointKonversi?.let { formatNumber(it) }.orEmpty(), c.pointKonversi ?: 0.0); "npwp" -> DataGridNilai(c.npwp.orEmpty()); "region" -> DataGridNilai(c.region.orEmpty()); "pointJoined" -> DataGridNilai(c.pointJoined.orEmpty()); "alamat" -> DataGridNilai(c.alamat.orEmpty()); "email" -> DataGridNilai(c.email.orEmpty()); "status" -> DataGridNilai(statusCustomer(c)); else -> DataGridNilai("") }
/**
 * Deleted customers show kode and nama in the error colour. Blank text becomes a dash. The else
 * branch handles saldo, point and pointKonversi as right-aligned numbers, with only saldo in bold.
 */
@Composable private fun SelCustomer(item: CustomerModel, kolom: DataGridColumn) { val nilai = nilaiCustomer(item, kolom.key); when (kolom.key) { "status" -> { val rona = statusRona(nilai.teks); BadgeBox(nilai.teks, rona.ink) }; "kode" -> Text(nilai.teks, color = if (item.isDeleted == 1) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary, fontSize = DesktopMetrics.fsGrid, fontWeight = FontWeight.SemiBold); "nama" -> Text(nilai.teks, color = if (item.isDeleted == 1) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface, fontSize = DesktopMetrics.fsGrid, fontWeight = FontWeight.Medium, maxLines = 1); "tipeHarga" -> Text(nilai.teks.ifBlank { "—" }, color = MaterialTheme.colorScheme.secondary, fontSize = DesktopMetrics.fsGrid, maxLines = 1); "registered", "telepon", "alamat", "region", "pointExpired", "pointJoined", "npwp", "email" -> Text(nilai.teks.ifBlank { "—" }, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = DesktopMetrics.fsGrid, maxLines = 1); else -> DesktopSelAngka(nilai.teks.ifBlank { "—" }, bold = kolom.key == "saldo", color = if (kolom.key == "saldo") MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant) } }
