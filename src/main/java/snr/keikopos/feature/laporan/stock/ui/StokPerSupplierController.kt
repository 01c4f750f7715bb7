package snr.keikopos.feature.laporan.stock.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.io.File
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.StockOpnameEntity
import snr.keikopos.feature.akuntansi.jurnal.barisPenyesuaianStok
import snr.keikopos.feature.akuntansi.jurnal.idHarianBebas
import snr.keikopos.feature.akuntansi.jurnal.simpanJurnal
import snr.keikopos.feature.produksi.ProductionJournalHelper
import snr.keikopos.feature.laporan.stock.StokPerSupplierBaris
import snr.keikopos.folderData
import snr.keikopos.global.formatNumber
import snr.keikopos.hardware.cetakTeks
import snr.keikopos.data.AppSettingService
import snr.keikopos.util.DateTimeUtils

/**
 * The purchase order by stock per supplier: the items' stock per location with their sales in the
 * period (the last 30 days at first), and the PO made from them, shown, printed or saved as Excel.
 */
class StokPerSupplierController(private val scope: CoroutineScope) {
    var state by mutableStateOf(StokPerSupplierUiState(dari = LocalDate.now().minusDays(30).toString(), sampai = LocalDate.now().toString()))
        private set

    private val dao get() = DatabaseHelper.getDatabase().laporanDao()

    /** The suppliers of the rows, for the picker. */
    val daftarSupplier: List<String> get() = state.semua.map { it.supplier }.filter { it.isNotBlank() }.distinct().sorted()

    fun muat(): Job = scope.launch {
        state = state.copy(isLoading = true)
        val barang = dao.barang().associateBy { it.kode }
        val namaSupplier = dao.supplier().associate { it.kode to (it.nama ?: it.kode) }
        val supplierBeli = dao.supplierBeli().associate { it.kode to it.supplier }
        val terjual = dao.terjual(state.dari, state.sampai).associate { (it.kode to it.lokasi) to it.qty }
        val rows = dao.stock().mapNotNull { s ->
            val b = barang[s.kode] ?: return@mapNotNull null
            val supplier = b.supplier?.takeIf { it.isNotBlank() } ?: supplierBeli[b.kode].orEmpty()
            StokPerSupplierBaris(
                b.id, b.kode, b.nama ?: b.kode, s.lokasi, namaSupplier[supplier] ?: supplier, b.satuan.orEmpty(),
                s.stok, terjual[b.kode to s.lokasi] ?: 0.0, b.stokMin, b.hpp ?: 0.0,
            )
        }
        state = state.copy(semua = rows, isLoading = false)
    }

    fun setCariSupplier(teks: String) { state = state.copy(cariSupplier = teks) }
    fun setCariNama(teks: String) { state = state.copy(cariNama = teks) }
    fun setOnlyOrder(aktif: Boolean) { state = state.copy(onlyOrder = aktif) }
    fun setCariPo(teks: String) { state = state.copy(cariPo = teks) }
    fun pilihSupplier(nama: String) { state = state.copy(supplierDipilih = nama) }

    fun setPeriode(dari: String, sampai: String): Job {
        state = state.copy(dari = dari, sampai = sampai)
        return muat()
    }

    /** The same column again turns the direction round. */
    fun urutkan(kolom: StokUrut) {
        state = if (kolom == state.urut) state.copy(urutNaik = !state.urutNaik) else state.copy(urut = kolom, urutNaik = true)
    }

    fun editOrder(kunci: String, teks: String) { state = state.copy(orderDraft = state.orderDraft + (kunci to teks)) }

    private fun poItem(row: StokPerSupplierBaris, qty: Double) =
        PoItem(row.idBarang, row.kode, row.nama, row.supplier, row.lokasi, row.satuan, row.stok, row.terjual, qty, row.hpp)

    /** The row's order (its draft, else the suggestion) as a PO line; a line already there takes the new quantity. */
    fun tambahKePo(row: StokPerSupplierBaris) {
        val baru = poItem(row, state.orderOf(row))
        state = state.copy(poItems = state.poItems.filter { it.kunci != baru.kunci } + baru)
    }

    /** Every shown row with something to order. */
    fun tambahSemua() = state.orderTersaring.forEach { tambahKePo(it) }

    fun ubahQtyPo(kunci: String, qty: Double) {
        state = state.copy(poItems = state.poItems.map { if (it.kunci == kunci) it.copy(qty = qty) else it })
    }

    fun hapusPo(kunci: String) { state = state.copy(poItems = state.poItems.filter { it.kunci != kunci }) }
    fun kosongkanPo() { state = state.copy(poItems = emptyList()) }

    /** The PO as text, as it is shown and printed. */
    fun teksPo(): String = buildString {
        appendLine("PURCHASE ORDER")
        appendLine("Supplier: ${state.supplierDipilih}")
        appendLine("Tanggal : ${LocalDate.now()}")
        appendLine("-".repeat(40))
        state.poItems.forEach {
            appendLine("${it.kode} ${it.namaBarang} (${it.lokasi})")
            appendLine("  ${formatNumber(it.qty)} ${it.satuan} x ${formatNumber(it.harga)} = ${formatNumber(it.subtotal)}")
        }
        appendLine("-".repeat(40))
        appendLine("Total: ${state.poItems.sumOf { it.subtotal }.formatRupiahID()} (${state.poItems.size} item)")
    }

    /** Prints the PO on the receipt printer of the settings (PrinterType). */
    fun cetak(): Job = scope.launch {
        val gagal = withContext(Dispatchers.IO) { cetakTeks(AppSettingService().printerName, teksPo()) }
        state = state.copy(pesan = gagal ?: "PO dicetak")
    }

    /** Saves the PO as an Excel workbook in the data folder's "export" folder. */
    fun exportExcel(): Job = scope.launch {
        val berkas = File(File(folderData(), "export").also { it.mkdirs() }, "PO-${System.currentTimeMillis()}.xlsx")
        withContext(Dispatchers.IO) {
            XSSFWorkbook().use { wb ->
                val sheet = wb.createSheet("Purchase Order")
                val kolom = listOf("Kode", "Nama Barang", "Supplier", "Lokasi", "Qty", "Satuan", "Harga", "Subtotal")
                sheet.createRow(0).let { r -> kolom.forEachIndexed { i, k -> r.createCell(i).setCellValue(k) } }
                state.poItems.forEachIndexed { n, it ->
                    val r = sheet.createRow(n + 1)
                    listOf(it.kode, it.namaBarang, it.supplier, it.lokasi).forEachIndexed { i, v -> r.createCell(i).setCellValue(v) }
                    r.createCell(4).setCellValue(it.qty)
                    r.createCell(5).setCellValue(it.satuan)
                    r.createCell(6).setCellValue(it.harga)
                    r.createCell(7).setCellValue(it.subtotal)
                }
                berkas.outputStream().use { wb.write(it) }
            }
        }
        state = state.copy(pesan = "Excel disimpan: ${berkas.absolutePath}")
    }

    /** Stock opname of an item at a location: its stock becomes what was counted. */
    fun opname(kode: String, lokasi: String, stokFisik: Double): Job = scope.launch {
        val db = DatabaseHelper.getDatabase()
        val baris = state.semua.firstOrNull { it.kode == kode && it.lokasi == lokasi }
        val sekarang = baris?.stok ?: 0.0
        db.stockDao().pastikanBaris(kode, lokasi)
        db.stockDao().geserStok(kode, lokasi, stokFisik - sekarang, System.currentTimeMillis())
        // The difference at its cost goes to the stock adjustment journal, on the production journals' accounts.
        val nilai = (stokFisik - sekarang) * (baris?.hpp ?: 0.0)
        val ca = db.connectedAccountDao()
        val jurnal = barisPenyesuaianStok(nilai.coerceAtLeast(0.0), (-nilai).coerceAtLeast(0.0),
            ProductionJournalHelper.getAkun(ca, ProductionJournalHelper.FUNC_BARANG_JADI, "1111031007"),
            ProductionJournalHelper.getAkun(ca, ProductionJournalHelper.FUNC_SELISIH, "5511011009"))
        val hari = LocalDate.now().toString()
        val noTrx = idHarianBebas(db, hari, "OPNAME")
        // the count's row, as the back office stores it, explains the move to the stock ledger
        db.stockOpnameDao().upsert(StockOpnameEntity(UUID.randomUUID().toString(), noTrx, kode, lokasi, DateTimeUtils.getCurrentDateTimeString(),
            baris?.nama, sekarang, stokFisik, stokFisik - sekarang, baris?.hpp ?: 0.0, nilai, null, SessionManager.getInstance().userId.orEmpty(),
            null, null, null, System.currentTimeMillis(), 0, 0))
        simpanJurnal(db, noTrx, hari, "OPNAME", "Stock Opname $kode di $lokasi", "StockOpname", "$kode|$lokasi", jurnal)
        state = state.copy(pesan = "Stok $kode di $lokasi: ${formatNumber(stokFisik)}")
        muat().join()
    }
}
