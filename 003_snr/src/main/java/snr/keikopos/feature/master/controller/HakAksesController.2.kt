package snr.keikopos.feature.master.controller

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Factory
import androidx.compose.material.icons.filled.MedicalServices
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Storage
import snr.keikopos.data.HakAksesKeys
import snr.keikopos.models.HakAksesModel
import snr.keikopos.util.cocokKata

/**
 * Permission groups shown for access setup. The "apotek" and "laporan" categories pass subGroups
 * instead of a flat item list, so each of them holds two named sub-lists, each with its own icon.
 */
val DEFAULT_PERMISSION_CATEGORIES = listOf(
    PermissionCategory("master", "Master Data", Icons.Default.Storage, listOf(
        PermissionItem("Barang", "Barang"), PermissionItem("Jenis", "Jenis"),
        PermissionItem("Customer", "Customer"), PermissionItem("Supplier", "Supplier"),
        PermissionItem("EDC", "EDC"), PermissionItem("Biaya", "Biaya"),
        PermissionItem("Lokasi", "Lokasi"), PermissionItem("Users", "Users"),
        PermissionItem("Rekanan", "Rekanan"), PermissionItem("Akses", "Hak Akses"),
        PermissionItem("Perusahaan", "Perusahaan"), PermissionItem("PpobHarga", "PPOB"),
        PermissionItem("Meja", "Meja (F&B)")
    )),
    PermissionCategory("sistem", "Sistem & Dashboard", Icons.Default.Settings, listOf(
        PermissionItem("Dashboard", "Dashboard"), PermissionItem("SyncData", "Sync Data"),
        PermissionItem("PrinterTest", "Printer Test"), PermissionItem("KelolaDB", "Kelola Database"),
        PermissionItem("ExportImport", "Export / Import"), PermissionItem("Editing", "Editing Transaksi"),
        PermissionItem("ManualPrice", "Manual Price"), PermissionItem("Setting", "Setting")
    )),
    PermissionCategory("transaksi", "Transaksi", Icons.Default.ShoppingCart, listOf(
        PermissionItem("Penjualan", "Penjualan"), PermissionItem("SalesOrder", "Sales Order"),
        PermissionItem("Pembelian", "Pembelian"), PermissionItem("ReturJual", "Retur Jual"),
        PermissionItem("ReturBeli", "Retur Beli"), PermissionItem("Piutang", "Piutang"),
        PermissionItem("Hutang", "Hutang"), PermissionItem("Penggunaan", "Penggunaan"),
        PermissionItem("Penyesuaian", "Penyesuaian"), PermissionItem("PecahStock", "Pecah Stok"),
        PermissionItem("ByOperasional", "Biaya Operasional"),
        PermissionItem("KasKeluar", "Kas Keluar"), PermissionItem("KasMasuk", "Kas Masuk"),
        PermissionItem("UangMukaSupplier", "Uang Muka Supplier"),
        PermissionItem("Expedisi", "Expedisi"), PermissionItem("Reservasi", "Reservasi"),
        PermissionItem("BilyetGiro", "Bilyet Giro"), PermissionItem("JurnalUmum", "Jurnal Umum"),
        PermissionItem("ProsesJurnal", "Proses Jurnal"), PermissionItem("SetorPajak", "Setor Pajak")
    )),
    PermissionCategory("akuntansi", "Akuntansi", Icons.Default.AccountBalance, listOf(
        PermissionItem("CoA", "CoA (Daftar Akun)"), PermissionItem("ConnectedAccount", "Connected CoA")
    )),
    PermissionCategory("produksi", "Produksi", Icons.Default.Factory, listOf(
        PermissionItem("BOM", "BOM"), PermissionItem("SPK", "SPK")
    )),
    PermissionCategory("apotek", "Apotek / Servis", Icons.Default.MedicalServices,
        subGroups = listOf(
            PermissionSubGroup("Apotek / Farmasi", Icons.Default.MedicalServices, listOf(
                PermissionItem("Resep", "Resep"), PermissionItem("DataFarmak", "Data Farmasi"),
                PermissionItem("LaporanFarmak", "Laporan Farmasi"),
                PermissionItem("Sipnap", "SIPNAP (NAFZA)"),
                PermissionItem("Device", "Device (Elektronik/Bengkel)")
            )),
            PermissionSubGroup("Servis (Bengkel / Elektronik)", Icons.Default.Build, listOf(
                PermissionItem("ServiceTicket", "Tiket Servis"),
                PermissionItem("Diagnostik", "Diagnostik"),
                PermissionItem("Mekanik", "Mekanik"),
                PermissionItem("Karyawan", "Karyawan"),
                PermissionItem("Gaji", "Gaji"),
                PermissionItem("Warranty", "Garansi (Warranty)")
            ))
        )),
    PermissionCategory("laporan", "Laporan Utama", Icons.Default.Assessment,
        subGroups = listOf(
            PermissionSubGroup("Laporan Utama", Icons.Default.Assessment, listOf(
                PermissionItem("LPenjualan", "Laporan Penjualan"),
                PermissionItem("LPembelian", "Laporan Pembelian"),
                PermissionItem("LPiutang", "Laporan Piutang"),
                PermissionItem("LHutang", "Laporan Hutang"),
                PermissionItem("LReturJual", "Laporan Retur Jual"),
                PermissionItem("LReturBeli", "Laporan Retur Beli"),
                PermissionItem("LPenyesuaian", "Laporan Penyesuaian"),
                PermissionItem("Laporan Gaji", "Laporan Gaji"),
                PermissionItem("LCustomer", "Laporan Customer"),
                PermissionItem("LSupplier", "Laporan Supplier"),
                PermissionItem("LStock", "Laporan Stok"),
                PermissionItem("LaporanRekapKasir", "Laporan Rekap Kasir"),
                PermissionItem("Neraca", "Neraca"),
                PermissionItem("LabaRugi", "Laba Rugi"),
                PermissionItem("BukuBesar", "Buku Besar"),
                PermissionItem("JurnalList", "Jurnal Umum (Laporan)")
            )),
            PermissionSubGroup("Laporan Kustom", Icons.Default.Assessment, listOf(
                PermissionItem("LSCustomReport", "Custom Report")
            ))
        )),
    PermissionCategory("detail", "Detail Laporan", Icons.AutoMirrored.Filled.List, listOf(
        PermissionItem("LSProdukDaftar", "Daftar Produk"),
        PermissionItem("LSJualSummary", "Ringkasan Penjualan"),
        PermissionItem("LSJualDetail", "Ringkasan Penjualan Dengan Detail"),
        PermissionItem("LSJualBarang", "Rekap per Barang"),
        PermissionItem("LSJualNota", "Rekap per Nota"),
        PermissionItem("LSJualCustomer", "Rekap per Customer"),
        PermissionItem("LSJualPayment", "Cara Bayar"),
        PermissionItem("LSJualUser", "Penjualan per User"),
        PermissionItem("LSJualTop", "Produk Terlaris"),
        PermissionItem("LSBeliBarang", "Beli By Barang"),
        PermissionItem("LSBeliNota", "Beli By Nota"),
        PermissionItem("LSBeliSupplier", "Beli By Supplier"),
        PermissionItem("LSStokStatus", "Stok"),
        PermissionItem("LSStokOpname", "Opname"),
        PermissionItem("LSCustomerDaftar", "Daftar Customer"),
        PermissionItem("LSPiutangDaftar", "Daftar Piutang"),
        PermissionItem("LSPiutangBayar", "Penerimaan Piutang"),
        PermissionItem("LSSupplierDaftar", "Daftar Supplier"),
        PermissionItem("LSHutangDaftar", "Daftar Hutang"),
        PermissionItem("LSHutangBayar", "Pembayaran Hutang")
    ))
)

/**
 * Counts only keys listed in HakAksesKeys.allKeys, so the result runs from 0 to allKeys.size. A
 * permission the model holds under any other key is not counted.
 */
fun hitungIzinAktif(model: HakAksesModel): Int =
    HakAksesKeys.allKeys.count { model.hasPermission(it) }

/**
 * Filters out deleted rows, matches the query against level, then sorts by urutKey in the
 * direction given by urutNaik. The input list is not changed.
 */
fun saringDanUrutHakAkses(
    list: List<HakAksesModel>,
    query: String,
    urutKey: String,
    urutNaik: Boolean
): List<HakAksesModel> {
    // Rows with isDeleted other than 0 are always dropped, even with no query. A query that is
    // empty or only whitespace skips matching, and otherwise only level is searched.
    val tersaring = if (query.isBlank()) list.filter { it.isDeleted == 0 }
    else list.filter { it.isDeleted == 0 && cocokKata(arrayOf(it.level), query) }

    // Any urutKey other than "izin" falls back to sorting by level. Lowercasing makes that sort
    // ignore case, so "admin" and "Admin" sort together instead of all capitals first.
    val sorted = when (urutKey) {
        "izin" -> tersaring.sortedBy { hitungIzinAktif(it) }
        else -> tersaring.sortedBy { it.level.lowercase() }
    }
    // Descending order comes from reversing the ascending result, so rows that tie on the sort key
    // also come out in reverse of their filtered order, not in their original order.
    return if (urutNaik) sorted else sorted.reversed()
}
