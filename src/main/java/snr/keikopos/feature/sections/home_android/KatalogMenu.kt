/*
 * Holds the menu's catalog of screens and its report groups, and filters both for the menu.
 * entriSidebarKatalog picks a section's entries from KATALOG by section and permission, then
 * retitles the production screens. entriLaporanSidebar first drops report groups whose data kind
 * or PKP status is missing, or that have no permitted entry, and then flattens the rest into one
 * list. Filtering keeps list order, so an entry's place in KATALOG or LAPORAN_SIDEBAR is its place
 * in the menu. Opening an entry either adds a document tab through DocTabs or posts a freshly
 * built screen to MenuRequest for the main screen to show.
 */
package snr.keikopos.feature.sections.home_android

import snr.keikopos.feature.transaksi.retur.ReturScreen
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.AssignmentReturn
import androidx.compose.material.icons.filled.AssignmentReturned
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.RequestQuote
import androidx.compose.material.icons.filled.Savings
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Factory
import androidx.compose.material.icons.filled.Sell
import androidx.compose.material.icons.filled.SettingsCell
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Store
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Info
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.master.CustomerScreen
import snr.keikopos.feature.master.CustomerTypeFullScreenBinding
import snr.keikopos.feature.master.MasterFullScreenBinding
import snr.keikopos.feature.master.SupplierFullScreenBinding
import snr.keikopos.feature.master.controller.LokasiController
import snr.keikopos.feature.master.ui2.BarangWorkspaceView
import snr.keikopos.feature.master.ui2.BiayaWorkspaceView
import snr.keikopos.feature.master.ui2.EDCWorkspaceView
import snr.keikopos.feature.master.ui2.HakAksesWorkspaceView
import snr.keikopos.feature.master.ui2.JenisWorkspaceView
import snr.keikopos.feature.master.ui2.UserWorkspaceView
import snr.keikopos.global.CommonTopAppBar
import snr.sollero.feature.master.ui2.LokasiWorkspaceView
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import cafe.adriel.voyager.core.screen.Screen
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.ppob.PengaturanPpobScreen
import snr.keikopos.feature.ppob.PpobHargaScreen
import snr.keikopos.feature.laporan.produksi.LaporanJaminanRekananScreen
import snr.keikopos.feature.produksi.ProductionLabels
import snr.keikopos.feature.produksi.SpkScreen
import snr.keikopos.feature.produksi.ui2.RekananScreen
import androidx.compose.material.icons.filled.Handshake
import snr.keikopos.feature.sections.MenuRequest
import snr.keikopos.feature.transaksi.penjualan.PenjualanScreen
import snr.keikopos.feature.transaksi.bilyet_giro.BilyetGiroScreen
import snr.keikopos.feature.transaksi.expedisi.ExpedisiFullScreenBinding
import snr.keikopos.feature.transaksi.pembelian.PembelianScreen
import snr.keikopos.feature.tools.ImportExcelScreen
import snr.keikopos.feature.tools.MetodeBayarLamaSheet
import snr.keikopos.feature.tools.PerbaikanMinusScreen
import snr.keikopos.feature.tools.SelisihStokFullScreenBinding
import snr.keikopos.feature.tools.SettingScreen
import snr.sollero.feature.tools.AboutScreen
import snr.sollero.feature.master.PerusahaanFullScreenBinding
import snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalFullScreenBinding
import snr.keikopos.feature.transaksi.kas_keluar.KasKeluarFullScreenBinding
import snr.keikopos.feature.transaksi.kas_keluar.KasMasukFullScreenBinding
import snr.sollero.feature.transaksi.pembayaran_hutang.PembayaranHutangFullScreenBinding
import snr.sollero.feature.transaksi.penerimaan_piutang.PenerimaanPiutangFullScreenBinding
import snr.sollero.feature.transaksi.uang_muka_supplier.UangMukaSupplierFullScreenBinding
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.AddShoppingCart
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Discount
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.ReceiptLong
import snr.keikopos.feature.akuntansi.coa.CoAScreen
import snr.keikopos.feature.laporan.kartu.KartuHutangScreen
import snr.keikopos.feature.laporan.pajak.LaporanPajakScreen
import snr.keikopos.feature.laporan.stock.ui.PurchaseOrderScreen
import snr.keikopos.feature.sections.ComposableSingletons
import snr.keikopos.feature.tabs.DocTabs

/**
 * One screen of the menu: its section and the permission that shows it (null: always shown); a
 * production screen takes its title from the production labels. It opens over the section, or as
 * a document tab when it has [tab] content.
 */
class EntriSidebar(
    val id: String,
    val judul: String,
    val ikon: ImageVector,
    val bagian: NavigationItem,
    val izin: String?,
    private val judulProduksi: ((ProductionLabels) -> String)? = null,
    private val tab: (@Composable (tabId: String) -> Unit)? = null,
    private val layar: (() -> Screen)? = null,
) {
    /**
     * A tab wins when both tab and layar are set. layar is a factory invoked on every open, so
     * each tap posts a new Screen. With neither set, as for the home screen's section cards, buka
     * does nothing.
     */
    fun buka() {
        if (tab != null) DocTabs.openScreen(id, judul, ikon, tab) else layar?.let { MenuRequest.bukaLayar(it()) }
    }
    /**
     * Only entries with a title function are rebuilt, and the function is dropped so a second call
     * returns the copy unchanged; other entries come back as the same instance. Example: the
     * rekanan entry's fixed title Rekanan is replaced by labels.rekanan for the company's business
     * type.
     */
    fun denganLabel(labels: ProductionLabels) = judulProduksi?.let { EntriSidebar(id, it(labels), ikon, bagian, izin, null, tab, layar) } ?: this
}

/** What the menu depends on besides the permissions. */
data class KonteksMenu(val tipeUsaha: String?, val lokasiCount: Int)

/** A group of report screens; judulProduksi takes its title from the production labels. */
class Grup(
    val judul: String,
    val entri: List<EntriSidebar>,
    val judulProduksi: Boolean = false,
    val perluUnit: Boolean = false,
    val perluPkp: Boolean = false,
)

/** The screens of each section, in menu order. */
private val KATALOG: List<EntriSidebar> = listOf(
    EntriSidebar("perusahaan", "Perusahaan", Icons.Default.Business, NavigationItem.MasterData, "Perusahaan") { PerusahaanFullScreenBinding() },
    EntriSidebar("customer", "Customer", Icons.Default.People, NavigationItem.MasterData, "Customer") {
        // The trailing lambda of each entry fills layar, the last constructor parameter, so every
        // catalog entry opens over the section and none opens as a tab. One izin code may gate
        // several entries: Customer here also gates Tipe Customer.
        MasterFullScreenBinding("customer") { CustomerScreen(it) }
    },
    EntriSidebar("tipe_customer", "Tipe Customer", Icons.Default.Sell, NavigationItem.MasterData, "Customer") { CustomerTypeFullScreenBinding() },
    EntriSidebar("supplier", "Supplier", Icons.Default.LocalShipping, NavigationItem.MasterData, "Supplier") { SupplierFullScreenBinding() },
    EntriSidebar("barang", "Barang", Icons.Default.Inventory, NavigationItem.MasterData, "Barang") {
        // Most master screens go through MasterFullScreenBinding with the entry's id and a content
        // that takes the back action, as LayarLokasi's onBack parameter shows.
        MasterFullScreenBinding("barang") { BarangWorkspaceView(it) }
    },
    EntriSidebar("jenis", "Jenis", Icons.Default.Category, NavigationItem.MasterData, "Jenis") { MasterFullScreenBinding("jenis") { JenisWorkspaceView(it) } },
    EntriSidebar("lokasi", "Lokasi", Icons.Default.Store, NavigationItem.MasterData, "Lokasi") { MasterFullScreenBinding("lokasi") { LayarLokasi(it) } },
    EntriSidebar("biaya", "Biaya", Icons.Default.Payments, NavigationItem.MasterData, "Biaya") { MasterFullScreenBinding("biaya") { BiayaWorkspaceView(it) } },
    EntriSidebar("edc", "EDC", Icons.Default.CreditCard, NavigationItem.MasterData, "EDC") { MasterFullScreenBinding("edc") { EDCWorkspaceView(it) } },
    EntriSidebar("akses", "Hak Akses", Icons.Default.AdminPanelSettings, NavigationItem.MasterData, "Akses") {
        // Hak Akses is gated by the Akses code, separately from Users, which has its own code.
        MasterFullScreenBinding("akses") { HakAksesWorkspaceView(it) }
    },
    EntriSidebar("users", "Users", Icons.Default.ManageAccounts, NavigationItem.MasterData, "Users") { MasterFullScreenBinding("users") { UserWorkspaceView(it) } },
    EntriSidebar("rekanan", "Rekanan", Icons.Default.Handshake, NavigationItem.MasterData, "Rekanan", { it.rekanan }) {
        // The sixth argument is judulProduksi, which denganLabel uses in place of the fixed title
        // Rekanan.
        MasterFullScreenBinding("rekanan") { RekananScreen(it) }
    },
    EntriSidebar("penjualan", "Penjualan", Icons.Default.PointOfSale, NavigationItem.Transaksi, "Penjualan") {
        MasterFullScreenBinding("penjualan") { PenjualanScreen(it) }
    },
    EntriSidebar("pembelian", "Pembelian", Icons.Default.ShoppingCart, NavigationItem.Transaksi, "Pembelian") {
        MasterFullScreenBinding("pembelian") { PembelianScreen(it) }
    },
    EntriSidebar("retur_jual", "Retur Jual", Icons.Default.AssignmentReturn, NavigationItem.Transaksi, "ReturJual") {
        // The two return screens share ReturScreen and differ only in its string argument, their
        // ids and their permission codes.
        MasterFullScreenBinding("retur_jual") { ReturScreen("JUAL", it) }
    },
    EntriSidebar("retur_beli", "Retur Beli", Icons.Default.AssignmentReturned, NavigationItem.Transaksi, "ReturBeli") {
        MasterFullScreenBinding("retur_beli") { ReturScreen("BELI", it) }
    },
    EntriSidebar("bilyet_giro", "Bilyet Giro", Icons.Default.AccountBalanceWallet, NavigationItem.Transaksi, "BilyetGiro") {
        MasterFullScreenBinding("bilyet_giro") { BilyetGiroScreen(it) }
    },
    EntriSidebar("expedisi", "Expedisi", Icons.Default.LocalShipping, NavigationItem.Transaksi, "Expedisi") { ExpedisiFullScreenBinding() },
    EntriSidebar("biaya_operasional", "Biaya Operasional", Icons.Default.Receipt, NavigationItem.Transaksi, "ByOperasional") { BiayaOperasionalFullScreenBinding() },
    EntriSidebar("kas_keluar", "Kas Keluar", Icons.Default.ArrowUpward, NavigationItem.Transaksi, "KasKeluar") { KasKeluarFullScreenBinding() },
    EntriSidebar("kas_masuk", "Kas Masuk", Icons.Default.ArrowDownward, NavigationItem.Transaksi, "KasMasuk") { KasMasukFullScreenBinding() },
    EntriSidebar("pembayaran_hutang", "Pembayaran Hutang", Icons.Default.AccountBalance, NavigationItem.Transaksi, "Hutang") { PembayaranHutangFullScreenBinding() },
    EntriSidebar("penerimaan_piutang", "Penerimaan Piutang", Icons.Default.RequestQuote, NavigationItem.Transaksi, "Piutang") { PenerimaanPiutangFullScreenBinding() },
    EntriSidebar("uang_muka_supplier", "Uang Muka Supplier", Icons.Default.Savings, NavigationItem.Transaksi, "UangMukaSupplier") { UangMukaSupplierFullScreenBinding() },
    EntriSidebar("spk", "SPK", Icons.Default.Factory, NavigationItem.Transaksi, "SPK", { it.spk }) { MasterFullScreenBinding("spk") { SpkScreen(it) } },
    EntriSidebar("coa", "CoA", Icons.Default.AccountTree, NavigationItem.MasterData, "CoA") { MasterFullScreenBinding("coa") { CoAScreen(it) } },
    EntriSidebar("purchase_order", "Purchase Order", Icons.Default.AddShoppingCart, NavigationItem.Transaksi, "Pembelian") {
        // Purchase Order sits in Transaksi under the Pembelian code, so anyone allowed Pembelian
        // sees both screens; because it is listed after SPK, it comes last in Transaksi.
        MasterFullScreenBinding("purchase_order") { PurchaseOrderScreen(it) }
    },
    EntriSidebar("ppob_harga", "PPOB", Icons.Default.PhoneAndroid, NavigationItem.MasterData, "PpobHarga") {
        // CoA and PPOB belong to MasterData but are listed after the transaction entries, so they
        // come after Rekanan in that section's grid.
        MasterFullScreenBinding("ppob_harga") { PpobHargaScreen(it) }
    },
    EntriSidebar("pengaturan_ppob", "Pengaturan PPOB", Icons.Default.SettingsCell, NavigationItem.Tools, "Setting") {
        // Pengaturan PPOB and Setting share the Setting code, so either both show or neither does.
        MasterFullScreenBinding("pengaturan_ppob") { PengaturanPpobScreen(it) }
    },
    EntriSidebar("setting", "Setting", Icons.Default.Settings, NavigationItem.Tools, "Setting") { SettingScreen() },
    EntriSidebar("metode_bayar_lama", "Metode Bayar Lama", Icons.Default.Build, NavigationItem.Tools, "KelolaDB") {
        // KelolaDB gates Metode Bayar Lama, Perbaiki Nilai Minus and Selisih Stok together.
        MasterFullScreenBinding("metode_bayar_lama") { MetodeBayarLamaSheet(it) }
    },
    EntriSidebar("perbaikan_minus", "Perbaiki Nilai Minus", Icons.Default.Build, NavigationItem.Tools, "KelolaDB") {
        MasterFullScreenBinding("perbaikan_minus") { PerbaikanMinusScreen(it) }
    },
    EntriSidebar("selisih_stok", "Selisih Stok", Icons.Default.Inventory, NavigationItem.Tools, "KelolaDB") { SelisihStokFullScreenBinding() },
    EntriSidebar("import_excel", "Import Excel", Icons.Default.Build, NavigationItem.Tools, "ExportImport") {
        // Import Excel needs ExportImport. The next entry, Tentang Aplikasi, has a null izin, so
        // every user sees at least one Tools screen, which keeps Tools on the home grid.
        MasterFullScreenBinding("import_excel") { ImportExcelScreen(it) }
    },
    EntriSidebar("tentang", "Tentang Aplikasi", Icons.Default.Info, NavigationItem.Tools, null) { MasterFullScreenBinding("tentang") { AboutScreen(it) } },
)

/** The locations' workspace over their controller, loaded when it opens. */
@Composable
internal fun LayarLokasi(onBack: () -> Unit) {
    // The scope lasts as long as this composable is in composition, so work the controller
    // launches in it is cancelled when the screen leaves.
    val scope = rememberCoroutineScope()
    val switcher = LocalRepositorySwitcher.current
    val session = LocalSessionManager.current
    // remember without keys builds one controller each time the screen enters composition and
    // keeps it across recompositions.
    val controller = remember { LokasiController(switcher, session, scope) }
    // Keyed on a controller that never changes, the location list loads once per entry into
    // composition.
    LaunchedEffect(controller) { controller.muatDaftarLokasi() }
    Column {
        CommonTopAppBar("Lokasi", "Gudang dan cabang", onBack)
        // weight(1f) gives the workspace all the height left under the top bar.
        LokasiWorkspaceView(controller, Modifier.weight(1f), onBack)
    }
}

/**
 * A report that opens over the section: its content goes through MasterFullScreenBinding under the
 * report's id.
 */
private fun laporan(id: String, judul: String, ikon: ImageVector, izin: String?, isi: @Composable (onBack: () -> Unit) -> Unit) =
    EntriSidebar(id, judul, ikon, NavigationItem.Laporan, izin) { MasterFullScreenBinding(id, isi) }

/**
 * A report that opens as a document tab, keyed by its id, whose content receives the tab id.
 */
private fun laporanTab(id: String, judul: String, ikon: ImageVector, izin: String?, isi: @Composable (tabId: String) -> Unit) =
    EntriSidebar(id, judul, ikon, NavigationItem.Laporan, izin, tab = isi)

/** The report groups of the Laporan section. */
val LAPORAN_SIDEBAR: List<Grup> = listOf(
    Grup("Penjualan", listOf(
        laporanTab("log_void", "Log Void", Icons.Default.Block, "LPenjualan", ComposableSingletons.voidLogScreenLambda),
        laporanTab("diskon_override", "Diskon Override", Icons.Default.Discount, "LPenjualan", ComposableSingletons.diskonOverrideScreenLambda),
    )),
    Grup("Hutang/Piutang", listOf(laporan("kartu_hutang", "Kartu Hutang", Icons.Default.MenuBook, "LHutang") { KartuHutangScreen(it) })),
    Grup("PPN", listOf(
        laporanTab("ppn_keluaran", "PPN Keluaran", Icons.Default.Receipt, "LPenjualan", ComposableSingletons.ppnReportKeluaranLambda),
        laporanTab("ppn_masukan", "PPN Masukan", Icons.Default.ReceiptLong, "LPembelian", ComposableSingletons.ppnReportMasukanLambda),
    ), perluPkp = true),
    Grup("Pajak", listOf(laporan("laporan_pajak", "Laporan Pajak", Icons.Default.RequestQuote, null) { LaporanPajakScreen(it) })),
    Grup("Produksi", listOf(laporan("jaminan_rekanan", "Uang Jaminan Rekanan", Icons.Default.Handshake, "SPK") { LaporanJaminanRekananScreen(it) }),
        judulProduksi = true),
)

/**
 * An entry with no izin is shown to everyone; otherwise its code is checked against the user's
 * rights.
 */
private fun boleh(entri: EntriSidebar, punyaIzin: (String) -> Boolean) = entri.izin?.let(punyaIzin) ?: true

/**
 * Entries keep KATALOG order; permissions are filtered first, then the production titles are
 * applied to what remains.
 */
fun entriSidebarKatalog(
    bagian: NavigationItem, konteks: KonteksMenu, punyaIzin: (String) -> Boolean, labels: ProductionLabels,
): List<EntriSidebar> = KATALOG.filter { it.bagian == bagian && boleh(it, punyaIzin) }.map { it.denganLabel(labels) }

/**
 * The group's order is kept, and entries with a null izin always pass.
 */
fun entriLaporanDariGrup(grup: Grup, punyaIzin: (String) -> Boolean): List<EntriSidebar> =
    grup.entri.filter { boleh(it, punyaIzin) }

/**
 * A report group shows when one of its screens is permitted, and its data kind is in use:
 * production data for production groups, unit data for unit groups, a taxable (PKP) company for
 * tax groups.
 */
fun laporanGrupTerlihat(
    grup: Grup, tipeUsaha: String?, adaUnit: Boolean, adaProduksi: Boolean, pkp: Boolean, punyaIzin: (String) -> Boolean,
): Boolean = (!grup.judulProduksi || adaProduksi) && (!grup.perluUnit || adaUnit) && (!grup.perluPkp || pkp) &&
    entriLaporanDariGrup(grup, punyaIzin).isNotEmpty()

/**
 * Each group is judged whole first, then its permitted entries are listed, and group titles are
 * lost in the flat result. Here the Produksi group's judulProduksi flag only requires production
 * data, and entry titles are not passed through denganLabel. Example: a non-PKP company, no
 * production data, and a user with only LPenjualan gives Log Void, Diskon Override and Laporan
 * Pajak. PPN fails on PKP, Hutang/Piutang has no permitted entry, and Produksi lacks data.
 */
fun entriLaporanSidebar(
    konteks: KonteksMenu, punyaIzin: (String) -> Boolean, adaUnit: Boolean, adaProduksi: Boolean, pkp: Boolean,
): List<EntriSidebar> = LAPORAN_SIDEBAR
    .filter { laporanGrupTerlihat(it, konteks.tipeUsaha, adaUnit, adaProduksi, pkp, punyaIzin) }
    .flatMap { entriLaporanDariGrup(it, punyaIzin) }

/**
 * associateBy keeps the last entry when an id repeats.
 */
fun petaEntriSidebar(list: List<EntriSidebar>): Map<String, EntriSidebar> = list.associateBy { it.id }

/** The colour that marks each section. */
fun warnaBagian(bagian: NavigationItem): Color = when (bagian) {
    // The when has no else branch, so a new NavigationItem value will not compile until it gets a
    // colour here.
    NavigationItem.Home -> Color(0xFF1E88E5)
    NavigationItem.Dashboard -> Color(0xFF00897B)
    NavigationItem.MasterData -> Color(0xFF6D4C41)
    NavigationItem.Transaksi -> Color(0xFF43A047)
    NavigationItem.Laporan -> Color(0xFF8E24AA)
    NavigationItem.Tools -> Color(0xFF546E7A)
}
