/*
 * Holds the whole state of a purchase invoice while it is entered, and saves it. The header
 * fields, the input row, the cart of BeliDetailModel lines and the serial units in unitBaris are
 * Compose state read by the screen. The totals (dasar, dpp, ppnAmount, grandTotal, sisa) are
 * recomputed from that state on every read. Lines reach the cart from the input row, the OCR scan
 * or an Excel import. onSimpan writes the head, details, stock with its averaged HPP, batches,
 * units and the supplier's debt under one row version, then onBatal clears the form.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import java.io.File
import org.apache.poi.ss.usermodel.DataFormatter
import org.apache.poi.ss.usermodel.WorkbookFactory
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.feature.tools.importFileChooser
import snr.keikopos.folderData
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.db.entities.BeliDetailEntity
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.feature.transaksi.awalanNomor
import snr.keikopos.feature.transaksi.expedisi.simpanExpedisiBaru
import snr.keikopos.feature.transaksi.pembelian.controller.PembelianUiController
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.hardware.cetakTeks
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.versiSimpanOperator
import snr.keikopos.shared.saldo.hitungSaldoPihak
import snr.keikopos.util.DateTimeUtils

/**
 * The purchase invoice: header, the item input row and cart, totals with PPN, payment, and the
 * save into BeliHead, BeliDetail and Stock; an unpaid rest stays as the supplier's debt (sisaFaktur).
 */
class PembelianViewModel(val scope: CoroutineScope, val session: SessionManager = SessionManager.instance) : PembelianUiController {
    /**
     * These are vars, so the chooser used by onOpenOcr, onOpenExcelImport and imporUnitDariBerkas
     * can be replaced without touching those methods.
     */
    companion object {
        /** Chooses the .xlsx of an import (the file chooser; a test sets its own file). */
        var pilihXlsx: () -> String? = { importFileChooser() }
        /** Chooses the pictures of a scan (the file chooser, several at once; a test sets its own). */
        var pilihGambar: () -> List<File> = {
            var hasil = emptyList<File>()
            java.awt.EventQueue.invokeAndWait {
                // invokeAndWait runs the Swing chooser on the AWT event thread and blocks the
                // caller until it closes. onOpenOcr calls this from Dispatchers.IO. Cancelling the
                // chooser leaves the list empty.
                javax.swing.JFileChooser().apply { isMultiSelectionEnabled = true }.let { if (it.showOpenDialog(null) == javax.swing.JFileChooser.APPROVE_OPTION) hasil = it.selectedFiles.toList() }
            }
            hasil
        }
        /**
         * These are the template's header row. imporUnit matches headers lowercased and without
         * spaces, so "Kode Produksi" is read as kodeproduksi.
         */
        val kolomUnit = listOf("Barcode", "Nama", "Stok", "Harga", "Kode Produksi", "Lokasi")
    }

    /**
     * The getter fetches the database on every access rather than holding one reference.
     */
    private val db get() = DatabaseHelper.getDatabase()
    private val barangRepository = BarangRepository()

    override var noTrx by mutableStateOf("")
    override var tanggal by mutableStateOf(DateTimeUtils.getCurrentDateString())
    override var supplierKode by mutableStateOf<String?>(null)
    override var supplierNama by mutableStateOf("")
    override var supplierSaldo by mutableStateOf<Double?>(null)
    override var jatuhTempo by mutableStateOf("")
    override var jatuhTempoDays by mutableStateOf(0)
    /**
     * Uses "TK" when the session has no location, until init replaces it with a value from the
     * table.
     */
    override var selectedLokasi by mutableStateOf(session.lokasi.ifBlank { "TK" })
    override var availableLokasi by mutableStateOf(listOf<LokasiModel>())
    override var noDo by mutableStateOf("")
    override var kodeProduksi by mutableStateOf("")
    override var biayaPerolehan by mutableStateOf(0.0)
    override var tipeBiayaPerolehan by mutableStateOf("")
    /**
     * Only the HUTANG_SUPPLIER cost type adds the acquisition cost to grandTotal. HUTANG_EXPEDISI
     * and every other type add nothing.
     */
    override val biayaPerolehanHutang get() = if (tipeBiayaPerolehan == "HUTANG_SUPPLIER") biayaPerolehan else 0.0
    override var listExpedisi by mutableStateOf(listOf<ExpedisiEntity>())
    override var expedisiTerpilih by mutableStateOf<ExpedisiEntity?>(null)
    override var tipePpn by mutableStateOf("EXCLUDED")
    override val ppnRate = 11.0
    override val isPkp get() = session.currentPerusahaan?.pkp == 1

    override var inputKodeBrg by mutableStateOf("")
    override var selectedBarangNama by mutableStateOf<String?>(null)
    override var inputQty by mutableStateOf(1.0)
    override var inputHPP by mutableStateOf(0.0)
    override var inputDisc1Persen by mutableStateOf(0.0)
    override var inputDisc2Persen by mutableStateOf(0.0)
    override var inputSatuan by mutableStateOf("")
    override var availableSatuan by mutableStateOf(listOf<String>())
    override val isEditingItem get() = editingItemIndex >= 0
    override var editingItemIndex by mutableStateOf(-1)
    override var cartItems by mutableStateOf(listOf<BeliDetailModel>())
    override var selectedItemIndex by mutableStateOf(-1)

    /**
     * Sums each line's gross amount. discountAll likewise sums the compounded line discounts.
     */
    override val subtotalAll get() = cartItems.sumOf { it.subTotal ?: 0.0 }
    override val discountAll get() = cartItems.sumOf { it.subDiscount ?: 0.0 }
    override var discAkhir by mutableStateOf(0.0)
    /**
     * Clamped at zero. For example, subtotal 100000, line discounts 10000 and discAkhir 95000 give
     * 0, not -5000.
     */
    private val dasar get() = (subtotalAll - discountAll - discAkhir).coerceAtLeast(0.0)
    /** EXCLUDED adds PPN on top of the base, INCLUDED takes it out of the base; only a PKP company has PPN. */
    override val dpp get() = if (isPkp && tipePpn == "INCLUDED") dasar * 100 / (100 + ppnRate) else dasar
    /**
     * With dasar 111000 at 11%, EXCLUDED gives a PPN of 12210, and INCLUDED gives dpp 100000 with
     * a PPN of 11000. A non-PKP company, or any other tipePpn, gets 0.
     */
    override val ppnAmount get() = when {
        !isPkp -> 0.0
        tipePpn == "EXCLUDED" -> dasar * ppnRate / 100
        tipePpn == "INCLUDED" -> dasar - dpp
        else -> 0.0
    }
    /**
     * PPN is added only when EXCLUDED, because INCLUDED PPN is already inside dasar. EXCLUDED on
     * 111000 gives 123210, and INCLUDED gives 111000, plus any supplier-debt acquisition cost.
     */
    override val grandTotal get() = dasar + (if (isPkp && tipePpn == "EXCLUDED") ppnAmount else 0.0) + biayaPerolehanHutang
    override val totalBayar get() = grandTotal

    override var metodeBayar by mutableStateOf("TUNAI")
    override var tunai by mutableStateOf(0.0)
    override var nonTunai by mutableStateOf(0.0)
    /**
     * Overpayment clamps to 0 instead of going negative. This value is stored as the invoice's
     * unpaid rest and added to the supplier's debt.
     */
    override val sisa get() = (totalBayar - tunai - nonTunai).coerceAtLeast(0.0)
    override var availableBanks by mutableStateOf(listOf<String>())
    override var selectedBank by mutableStateOf<String?>(null)
    override var noBG by mutableStateOf<String?>(null)
    override var tglBG by mutableStateOf<String?>(null)
    override var jatuhTempoBG by mutableStateOf<String?>(null)
    override var bankBG by mutableStateOf<String?>(null)
    override var isSaving by mutableStateOf(false)
    override var isHistoryOpen by mutableStateOf(false)

    var pesan by mutableStateOf<String?>(null)
    var riwayat by mutableStateOf(listOf<BeliHeadModel>())
    var showFindSupplier by mutableStateOf(false)
    var showFindBarang by mutableStateOf(false)
    var showFindExpedisi by mutableStateOf(false)
    var showTambahExpedisi by mutableStateOf(false)
    var showScanner by mutableStateOf(false)
    var showCalcHarga by mutableStateOf(false)
    var showCalcPpn by mutableStateOf(false)
    /**
     * An index of -1 means the dialog is closed; batchIndex and unitIndex follow the same rule.
     */
    var batchIndex by mutableStateOf(-1)
    var varianKode by mutableStateOf<String?>(null)
    var unitIndex by mutableStateOf(-1)
    var showImportUnit by mutableStateOf(false)
    /** The invoice lines read (Excel, OCR) whose item code is not known. */
    var tidakDikenal by mutableStateOf(listOf<String>())
    /** The serial units of each cart line, by the line's id. */
    var unitBaris by mutableStateOf(mapOf<String, List<BarangUnitEntity>>())

    init {
        // Loads asynchronously, so the lists start empty and selectedLokasi keeps its initial
        // value until this finishes.
        scope.launch {
            availableLokasi = db.lokasiDao().selectAllList()
            // the session's location as the table spells it, else the table's first (as the sales screen)
            selectedLokasi = availableLokasi.map { it.kode }.let { l -> l.firstOrNull { it.equals(session.lokasi, true) } ?: l.firstOrNull() } ?: selectedLokasi
            // EDC rows with no bank name are dropped.
            availableBanks = db.biayaDao().selectAllEdc().mapNotNull { it.bank }
            muatExpedisi()
        }
    }

    suspend fun muatExpedisi() {
        // Soft-deleted expeditions are left out of the picker.
        listExpedisi = db.expedisiDao().selectAll().filter { it.isDeleted == 0 }
    }

    override fun onNoTrxChange(value: String) { noTrx = value }
    override fun onTanggalChange(value: String) { tanggal = value }
    override fun onOpenFindSupplier() { showFindSupplier = true }

    fun pilihSupplier(s: SupplierModel) {
        supplierKode = s.kode
        supplierNama = s.nama.orEmpty()
        showFindSupplier = false
        // The balance arrives after the coroutine finishes. A supplier missing from the table gets
        // 0.0.
        scope.launch { supplierSaldo = db.supplierDao().selectByKode(s.kode)?.saldo ?: 0.0 }
    }

    override fun onJatuhTempoDateChange(value: String) {
        jatuhTempo = value
        // Counts the days from tanggal to the chosen date, which is negative when the date comes
        // first. If either date does not parse as an ISO date, the count is 0.
        jatuhTempoDays = runCatching { ChronoUnit.DAYS.between(LocalDate.parse(tanggal), LocalDate.parse(value)).toInt() }.getOrDefault(0)
    }

    override fun onJatuhTempoDaysChange(days: Int) {
        jatuhTempoDays = days
        // The inverse of the method above. An unparsable tanggal empties the due date. Changing
        // tanggal later recomputes neither value.
        jatuhTempo = runCatching { LocalDate.parse(tanggal).plusDays(days.toLong()).toString() }.getOrDefault("")
    }

    override fun onLokasiChange(lokasi: String) { selectedLokasi = lokasi }
    override fun onNoDoChange(value: String) { noDo = value }
    override fun onKodeProduksiChange(value: String) { kodeProduksi = value }
    override fun onBiayaPerolehanChange(value: Double) { biayaPerolehan = value }
    override fun onTipeBiayaPerolehanChange(value: String) { tipeBiayaPerolehan = value }
    override fun onTipePpnChange(value: String) { tipePpn = value }
    /**
     * An id not in listExpedisi clears the selection.
     */
    override fun onExpedisiSelected(id: String) { expedisiTerpilih = listExpedisi.find { it.id == id }; showFindExpedisi = false }
    override fun onOpenFindExpedisi() { showFindExpedisi = true }
    override fun onTambahExpedisiBaru() { showTambahExpedisi = true }

    /** A new expedition by its unique name, chosen for this invoice once saved. */
    suspend fun tambahExpedisi(nama: String) {
        // The callback gets an error text, or null on success. It sets the message either way and
        // closes the dialog only on success. muatExpedisi is passed along so the list can be
        // reloaded.
        simpanExpedisiBaru(db, ExpedisiEntity(UUID.randomUUID().toString(), nama.trim()), { galat ->
            pesan = galat ?: "Expedisi ${nama.trim()} tersimpan"
            if (galat == null) showTambahExpedisi = false
        }, db.expedisiDao(), ::muatExpedisi)
        // If the callback has cleared the flag by the time simpanExpedisiBaru returns, the new
        // expedition is picked by its trimmed name from the reloaded list. The first match wins.
        if (!showTambahExpedisi) expedisiTerpilih = listExpedisi.find { it.nama == nama.trim() }
    }

    override fun onKodeInputChange(value: String) { inputKodeBrg = value }

    /** The typed code fills the input row from the item; an unknown code opens the item search. */
    override fun onSubmitKodeBrg() {
        // The code is captured before launching, so later typing does not change the lookup.
        val kode = inputKodeBrg.trim()
        scope.launch {
            // A known code fills the input row. An unknown code opens the item search, which
            // starts from inputKodeBrg.
            barangRepository.getVBarangByKode(kode)?.let(::pilihBarang) ?: run { showFindBarang = true }
        }
    }

    fun pilihBarang(barang: v_BarangModel) {
        inputKodeBrg = barang.kode
        selectedBarangNama = barang.nama
        inputHPP = barang.hpp ?: 0.0
        // A missing unit becomes PCS, and it is the only unit offered.
        inputSatuan = barang.satuan ?: "PCS"
        availableSatuan = listOf(inputSatuan)
        showFindBarang = false
    }

    override fun onQtyChange(value: Double) { inputQty = value }
    override fun onHppChange(value: Double) { inputHPP = value }
    override fun onDisc1Change(value: Double) { inputDisc1Persen = value }
    override fun onDisc2Change(value: Double) { inputDisc2Persen = value }
    override fun onSatuanChange(satuan: String) { inputSatuan = satuan }

    /** The input row into the cart (or over the line being edited); each new line gets its own id. */
    override fun onAddItem() {
        val kode = inputKodeBrg.trim()
        // The input is ignored without a chosen item name, a code, or a positive quantity.
        // selectedBarangNama is set only by pilihBarang and onOpenEditItem.
        if (kode.isEmpty() || selectedBarangNama == null || inputQty <= 0.0) return
        val lama = cartItems.getOrNull(editingItemIndex)
        // Editing keeps the line's id, so its serial units in unitBaris stay attached. The batch
        // number and expiry carry over only when the item code is unchanged.
        val baris = barisBeli(kode, selectedBarangNama, inputQty, inputSatuan, inputHPP, inputDisc1Persen, inputDisc2Persen, lama?.id ?: UUID.randomUUID().toString()).let { if (lama?.kodeBarang == kode) it.copy(noBatch = lama.noBatch, tglExpired = lama.tglExpired) else it }
        // With editingItemIndex at -1 there is no old line, so the new line is appended.
        cartItems = if (lama != null) cartItems.mapIndexed { i, it -> if (i == editingItemIndex) baris else it } else cartItems + baris
        onCancelEditItem()
    }

    override fun onCancelEditItem() {
        editingItemIndex = -1
        inputKodeBrg = ""; selectedBarangNama = null; inputQty = 1.0; inputHPP = 0.0
        inputDisc1Persen = 0.0; inputDisc2Persen = 0.0; inputSatuan = ""
    }

    override fun onOpenFindBarang() { showFindBarang = true }
    override fun onOpenScanner() { showScanner = true }

    /** A code read by the scanner goes into the code field and is submitted. */
    fun kodeDariScanner(kode: String) { inputKodeBrg = kode; onSubmitKodeBrg() }
    override fun onOpenCalcHarga() { showCalcHarga = true }
    override fun onOpenCalcPPN() { showCalcPpn = true }

    /** The price per item unit of a note's [total] for [qty] note units each holding [isi] item units. */
    fun hargaPerSatuan(total: Double, qty: Double, isi: Double) = if (qty > 0 && isi > 0) total / (qty * isi) else 0.0

    /** The net of a price that includes PPN, at the company's rate. */
    fun hargaNettoPpn(harga: Double) = harga * 100 / (100 + ppnRate)

    /** A calculator's result becomes the HPP of the input row. */
    fun pakaiHpp(harga: Double) { inputHPP = Math.round(harga * 100) / 100.0; showCalcHarga = false; showCalcPpn = false }

    /** The unit contents of the item in the input row (isi1), which the price calculator starts from. */
    suspend fun isiBarangInput() = barangRepository.getVBarangByKode(inputKodeBrg.trim())?.isi1 ?: 1
    /**
     * The picture chooser blocks, so it runs on IO. An empty choice makes scanFaktur report 0
     * lines.
     */
    override fun onOpenOcr() { scope.launch { scanFaktur(withContext(Dispatchers.IO) { pilihGambar() }) } }

    /**
     * Each picture goes to the OCR provider of the settings (`<ocr_base_url>/ocr`, with its key and model);
     * the lines it reads ("kode;qty;satuan;hpp") whose item is known join the cart, the others the strip.
     */
    suspend fun scanFaktur(gambar: List<File>) {
        // One HTTP client is shared by all the pictures of a scan.
        val klien = java.net.http.HttpClient.newHttpClient()
        val asing = mutableListOf<String>()
        var masuk = 0
        gambar.forEach { f ->
            val teks = withContext(Dispatchers.IO) { runCatching {
                val minta = java.net.http.HttpRequest.newBuilder(java.net.URI(session.ocrBaseUrl.trimEnd('/') + "/ocr"))
                    .header("Authorization", "Bearer ${session.ocrApiKey}").header("X-Model", session.ocrModel)
                    .POST(java.net.http.HttpRequest.BodyPublishers.ofFile(f.toPath())).build()
                klien.send(minta, java.net.http.HttpResponse.BodyHandlers.ofString()).body()
            } }.getOrElse {
                // Lines from earlier pictures stay in the cart. Their unknown codes are still
                // added to the strip before returning.
                tidakDikenal = tidakDikenal + asing
                pesan = "OCR gagal: ${it.message}" + if (masuk > 0 || asing.isNotEmpty()) " · Scan faktur: $masuk baris masuk keranjang, ${asing.size} belum ditemukan" else ""
                return
            }
            // Split returns at least one field, so k[0] always exists, even for a line without
            // ';'.
            teks.lines().filter { it.isNotBlank() }.map { it.split(';').map(String::trim) }.forEach { k ->
                val b = barangRepository.getVBarangByKode(k[0])
                // A missing, unparsable or non-positive quantity becomes 1.
                val qty = k.getOrNull(1)?.toDoubleOrNull()?.takeIf { it > 0 } ?: 1.0
                if (b == null) asing += "${k[0]} (qty ${k.getOrNull(1).orEmpty()})"
                else { masuk++; cartItems = cartItems + barisBeli(b.kode, b.nama, qty, k.getOrNull(2)?.ifBlank { null } ?: b.satuan ?: "PCS", k.getOrNull(3)?.toDoubleOrNull() ?: b.hpp ?: 0.0, 0.0, 0.0) }
            }
        }
        // Appended, so unknown lines from earlier scans or imports stay in the strip until
        // removed.
        tidakDikenal = tidakDikenal + asing
        pesan = "Scan faktur: $masuk baris masuk keranjang" + if (asing.isEmpty()) "" else ", ${asing.size} belum ditemukan"
    }
    /**
     * A cancelled chooser returns null, and nothing happens.
     */
    override fun onOpenExcelImport() { scope.launch { withContext(Dispatchers.IO) { pilihXlsx() }?.let { imporExcel(it) } } }

    /**
     * The lines of a supplier's invoice from the first sheet of an .xlsx (header Kode, Qty, Satuan, HPP,
     * Disc 1, Disc 2) into the cart; codes the items do not know are listed in [tidakDikenal], not added.
     */
    suspend fun imporExcel(path: String) {
        // Any read error sets the message and returns before any line is added.
        val baris = runCatching { withContext(Dispatchers.IO) { bacaSel(path) } }.getOrElse { pesan = "Gagal membaca file: ${it.message}"; return }
        // Header names are lowercased with spaces removed, so "Disc 1" is read as disc1.
        val kepala = baris.firstOrNull().orEmpty().map { it.lowercase().replace(" ", "") }
        val asing = mutableListOf<String>()
        // Skips the header row and rows whose cells are all blank.
        val isi = baris.drop(1).filter { it.any(String::isNotBlank) }
        isi.forEach { sel ->
            fun t(k: String) = kepala.indexOf(k).let { if (it < 0) "" else sel.getOrElse(it) { "" } }
            // Commas are dropped as thousands separators, so "12,500" gives 12500. Unparsable text
            // gives 0.
            fun d(k: String) = t(k).replace(",", "").toDoubleOrNull() ?: 0.0
            val b = barangRepository.getVBarangByKode(t("kode"))
            if (b == null) asing += "${t("kode")} (qty ${t("qty")})"
            else cartItems = cartItems + barisBeli(b.kode, b.nama, d("qty").takeIf { it > 0 } ?: 1.0, t("satuan").ifBlank { b.satuan ?: "PCS" },
                d("hpp").takeIf { it > 0 } ?: b.hpp ?: 0.0, d("disc1"), d("disc2"))
        }
        tidakDikenal = tidakDikenal + asing
        // The added count is the non-blank rows minus the unknown codes.
        pesan = "Import Excel: ${isi.size - asing.size} baris masuk keranjang" + if (asing.isEmpty()) "" else ", ${asing.size} kode tidak dikenal"
    }

    private fun barisBeli(kode: String, nama: String?, qty: Double, satuan: String, hpp: Double, d1: Double, d2: Double, id: String = UUID.randomUUID().toString()): BeliDetailModel {
        // The last two constructor arguments are the compounded discount and the gross amount.
        // Discounts 10% and 5% on a gross of 100000 give 100000 × (1 − 0.9 × 0.95) = 14500.
        val bruto = hpp * qty
        return BeliDetailModel(id, kode, nama, qty, satuan, null, hpp, d1, d2, bruto * (1 - (1 - d1 / 100) * (1 - d2 / 100)), bruto)
    }
    /** The units template (.xlsx) of the selected line's item, else an empty one, in the data folder's export/. */
    override fun onOpenExportTemplate() {
        // With no line selected the code is empty, so the file is named Template-Unit-Barang and
        // its Kode Barang cell is blank.
        val kode = cartItems.getOrNull(selectedItemIndex)?.kodeBarang.orEmpty()
        // The export folder is created if needed. A file with the same name is overwritten.
        val berkas = File(File(folderData(), "export").also { it.mkdirs() }, "Template-Unit-${kode.ifBlank { "Barang" }}.xlsx")
        XSSFWorkbook().use { wb ->
            val sheet = wb.createSheet("Unit")
            // Row 0 holds "Kode Barang" and the code, and row 1 holds the headers, which is the
            // layout imporUnit reads back.
            listOf(listOf("Kode Barang", kode), kolomUnit).forEachIndexed { i, sel -> val r = sheet.createRow(i); sel.forEachIndexed { j, v -> r.createCell(j).setCellValue(v) } }
            berkas.outputStream().use { wb.write(it) }
        }
        pesan = "Template tersimpan: ${berkas.path}"
    }

    override fun onOpenImportUnit() { showImportUnit = true }

    /** Units from a template file. */
    fun imporUnitDariBerkas() { scope.launch { withContext(Dispatchers.IO) { pilihXlsx() }?.let { p ->
        runCatching { withContext(Dispatchers.IO) { bacaSel(p) } }.onSuccess(::imporUnit).onFailure { pesan = "Gagal membaca file: ${it.message}" }
    } } }

    /** Units pasted from Excel (tab-separated rows on the clipboard). */
    fun imporUnitDariClipboard(teks: String) = imporUnit(teks.lines().filter { it.isNotBlank() }.map { it.split('\t').map(String::trim) })

    /**
     * Units read from rows: an optional "Kode Barang" row, a header row naming Barcode (and Nama,
     * Stok, Harga, Kode Produksi, Lokasi), or a single column of barcodes; they join the cart line of
     * their item code, else the selected line.
     */
    fun imporUnit(baris: List<List<String>>) {
        showImportUnit = false
        // The item code is the second cell of the first row whose first cell is "Kode Barang", in
        // any letter case.
        val kode = baris.firstOrNull { it.firstOrNull().equals("Kode Barang", true) }?.getOrNull(1)?.trim().orEmpty()
        // Units go to the first cart line with that code, else to the selected line.
        val index = cartItems.indexOfFirst { it.kodeBarang == kode }.takeIf { it >= 0 } ?: selectedItemIndex
        if (index !in cartItems.indices) { pesan = "Pilih baris barang untuk unitnya"; return }
        // The header is the first row with any cell equal to "Barcode". Without one, mulai is -1,
        // no rows are dropped, and every row is read as a single barcode column.
        val mulai = baris.indexOfFirst { r -> r.any { it.equals("Barcode", true) } }
        val kepala = if (mulai >= 0) baris[mulai].map { it.lowercase().replace(" ", "") } else listOf("barcode")
        // Leaves out the Kode Barang row and blank rows, which matters in the headerless case
        // where that row is still in the list.
        val isi = baris.drop(mulai + 1).filter { r -> !r.firstOrNull().equals("Kode Barang", true) && r.any(String::isNotBlank) }
        isi.forEach { r ->
            fun t(k: String) = kepala.indexOf(k).let { if (it < 0) "" else r.getOrElse(it) { "" } }
            // Each row adds a new unit (null id) to the chosen line. stok uses a comma as the
            // decimal mark and defaults to 1. harga drops dots as thousands separators.
            simpanUnit(null, t("barcode"), t("nama"), t("stok").replace(",", ".").toDoubleOrNull() ?: 1.0,
                t("harga").replace(".", "").replace(",", ".").toDoubleOrNull() ?: 0.0, t("kodeproduksi"), t("lokasi"), index)
        }
        // The count covers every row read, including rows with an empty barcode.
        pesan = "${isi.size} unit masuk ke ${cartItems[index].kodeBarang}"
    }

    private fun bacaSel(path: String) = WorkbookFactory.create(File(path)).use { wb ->
        val fmt = DataFormatter()
        // Reads every row of the first sheet as the cells' displayed text. An empty row has a
        // negative lastCellNum, which is clamped to 0 and gives an empty list.
        wb.getSheetAt(0).map { r -> (0 until maxOf(r.lastCellNum.toInt(), 0)).map { fmt.formatCellValue(r.getCell(it)).trim() } }
    }

    override fun onToggleRiwayat() {
        isHistoryOpen = !isHistoryOpen
        // The history is reloaded on every opening and left as it is on closing.
        if (isHistoryOpen) scope.launch { riwayat = db.beliDao().selectRiwayat() }
    }

    override fun onSelectItem(index: Int) { selectedItemIndex = index }

    override fun onOpenEditItem(index: Int) {
        val b = cartItems.getOrNull(index) ?: return
        editingItemIndex = index
        // Loads the line into the input row. onAddItem then writes over the line at
        // editingItemIndex.
        inputKodeBrg = b.kodeBarang.orEmpty(); selectedBarangNama = b.namaBarang; inputQty = b.qty ?: 1.0
        inputHPP = b.hpp ?: 0.0; inputDisc1Persen = b.disc1; inputDisc2Persen = b.disc2; inputSatuan = b.satuan.orEmpty()
    }

    override fun onRemoveItem(index: Int) {
        cartItems = cartItems.filterIndexed { i, _ -> i != index }
        if (index == editingItemIndex) onCancelEditItem() else if (index < editingItemIndex) editingItemIndex--
    }

    /** One label per unit bought (code, name, price) to the barcode printer of the settings (Printer Barcode). */
    override fun onPrintBarcode(index: Int) {
        val b = cartItems.getOrNull(index) ?: return
        scope.launch {
            // The label shows the item's price from the repository, not the purchase HPP. An
            // unknown item shows 0.
            val harga = barangRepository.getVBarangByKode(b.kodeBarang.orEmpty())?.harga ?: 0.0
            val label = "${b.kodeBarang}\n${b.namaBarang}\nRp ${formatThousandSeparator(harga)}\n\n"
            // One label per whole unit bought, with at least one: a qty of 2.6 prints 2. A null
            // from cetakTeks counts as success, and any text is shown as the message.
            pesan = cetakTeks(session.barcodePrinterName, label.repeat((b.qty ?: 1.0).toInt().coerceAtLeast(1)))
                ?: "Label ${b.kodeBarang} dicetak"
        }
    }

    override fun onOpenBatchDialog(index: Int) { if (index in cartItems.indices) batchIndex = index }

    /** The batch number and expiry date of a line, written as BatchStock when the invoice is saved. */
    fun simpanBatch(noBatch: String, tglExpired: String) {
        // Blank fields become null. A line with no batch number gets no BatchStock row in
        // onSimpan.
        cartItems = cartItems.mapIndexed { i, b -> if (i == batchIndex) b.copy(noBatch = noBatch.trim().ifBlank { null }, tglExpired = tglExpired.trim().ifBlank { null }) else b }
        batchIndex = -1
    }

    override fun onOpenVarianDialog(index: Int) { varianKode = cartItems.getOrNull(index)?.kodeBarang }
    override fun onOpenUnitDialog(index: Int) { if (index in cartItems.indices) unitIndex = index }

    /**
     * Units are looked up by the line's id, not its position, so they follow the line when others
     * are removed.
     */
    fun unitDariBaris(index: Int) = cartItems.getOrNull(index)?.let { unitBaris[it.id] }.orEmpty()

    /** Adds a serial unit to the line of the unit dialog, or replaces the one of [id]; the save writes it. */
    fun simpanUnit(id: String?, barcode: String, nama: String, stok: Double, harga: Double, kodeProduksi: String, lokasi: String, index: Int = unitIndex) {
        val b = cartItems.getOrNull(index) ?: return
        val lama = unitBaris[b.id].orEmpty()
        // A blank name takes the line's item name, and a blank location takes the location
        // selected at that moment.
        val u = BarangUnitEntity(id ?: UUID.randomUUID().toString(), b.kodeBarang.orEmpty(), stok = stok, barcode = barcode.trim(), nama = nama.trim().ifBlank { b.namaBarang },
            kodeProduksi = kodeProduksi.trim().ifBlank { null }, harga = harga, lokasi = lokasi.trim().ifBlank { selectedLokasi })
        // An existing id replaces its unit in place. Otherwise the unit is appended to the line's
        // list.
        unitBaris = unitBaris + (b.id to if (id != null) lama.map { if (it.id == id) u else it } else lama + u)
    }

    /**
     * Removes the id from every line's list.
     */
    fun hapusUnit(id: String) { unitBaris = unitBaris.mapValues { (_, l) -> l.filter { it.id != id } } }
    override fun onDiscAkhirChange(value: Double) { discAkhir = value }

    override fun onMetodeBayarChange(metode: String) { metodeBayar = metode }
    override fun onTunaiChange(value: Double) { tunai = value }
    override fun onNonTunaiChange(value: Double) { nonTunai = value }
    override fun onBankChange(bank: String) { selectedBank = bank }
    override fun onNoBGChange(value: String) { noBG = value }
    override fun onTglBGChange(value: String) { tglBG = value }
    override fun onJatuhTempoBGChange(value: String) { jatuhTempoBG = value }
    override fun onBankBGChange(value: String) { bankBG = value }

    /** Saves the invoice, its lines and their stock moves; a supplier is needed, and an expedition for its freight debt. */
    override fun onSimpan() {
        // Silently ignored while a save is running or when the cart is empty.
        if (isSaving || cartItems.isEmpty()) return
        if (supplierKode == null) { pesan = "Supplier belum dipilih"; return }
        // Acquisition cost owed to an expedition cannot be saved without choosing one.
        if (biayaPerolehan > 0 && tipeBiayaPerolehan == "HUTANG_EXPEDISI" && expedisiTerpilih == null) { pesan = "Expedisi belum dipilih"; return }
        // Set before launching, so a second click during the save returns at the first check.
        isSaving = true
        scope.launch {
            try {
                // One version is shared by every row this save writes.
                val versi = versiSimpanOperator(null)
                val prefix = awalanNomor("PB", tanggal)
                // A typed number is used as it is. Otherwise the last number with this prefix plus
                // one, padded to 4 digits: with prefix P, a last number of P0041 gives P0042. A
                // suffix that is not numeric restarts at 0001.
                val nomor = noTrx.trim().ifBlank {
                    prefix + ((db.beliDao().noTrxTerakhir(prefix)?.removePrefix(prefix)?.toIntOrNull() ?: 0) + 1).toString().padStart(4, '0')
                }
                // A taken number stops the save before any write. The finally block still clears
                // isSaving.
                if (db.beliDao().selectHeadByNoTrx(nomor) != null) { pesan = "No faktur $nomor sudah dipakai"; return@launch }
                db.beliDao().upsertHead(BeliHeadModel("BH-$nomor", nomor, tanggal, grandTotal, sisa, jatuhTempo.ifBlank { null },
                    supplierKode, supplierNama, selectedLokasi, noDo, kodeProduksi, biayaPerolehan, tipeBiayaPerolehan,
                    expedisiTerpilih?.id, tipePpn, dpp, ppnAmount, discAkhir, metodeBayar, tunai, nonTunai, selectedBank, noBG, tglBG,
                    jatuhTempoBG, bankBG, session.userId, rowVersion = versi))
                // Detail ids follow cart position, as BD-<number>-<index>. The per-unit discount
                // is the line discount divided by qty.
                val detail = cartItems.mapIndexed { i, it ->
                    BeliDetailEntity(nomor, it.kodeBarang, it.namaBarang, it.qty, it.hpp, (it.subDiscount ?: 0.0) / (it.qty ?: 1.0),
                        satuan = it.satuan, noBatch = it.noBatch, subDiscount = it.subDiscount, subTotal = it.subTotal, lokasi = selectedLokasi,
                        id = "BD-$nomor-$i", rowVersion = versi)
                }
                db.beliDao().upsertDetails(detail)
                detail.forEach {
                    val kode = it.kodeBarang.orEmpty()
                    val qty = it.qty ?: 0.0
                    // The stock row is created first if missing, so the read below finds it.
                    db.stockDao().pastikanBaris(kode, selectedLokasi)
                    val stok = db.stockDao().selectByKodeDanLokasi(kode, selectedLokasi)
                    // The net price per unit, after the line's compounded discount.
                    val harga = ((it.subTotal ?: 0.0) - (it.subDiscount ?: 0.0)) / qty
                    // Negative stock counts as 0 in the average.
                    val lama = (stok?.stok ?: 0.0).coerceAtLeast(0.0)
                    // The previous HPP is the stock row's if positive, else the item's HPP, else
                    // this purchase's price.
                    val hppLama = stok?.hpp?.takeIf { h -> h > 0 } ?: barangRepository.getVBarangByKode(kode)?.hpp ?: harga
                    // A weighted average over old and new stock: 10 units at 1000 plus 5 at 1300
                    // gives (10000 + 6500) / 15 = 1100. It is written before geserStok, so lama is
                    // still the quantity before the purchase.
                    db.stockDao().aturHppBeli(kode, selectedLokasi, (lama * hppLama + qty * harga) / (lama + qty), harga, versi)
                    db.stockDao().geserStok(kode, selectedLokasi, qty, versi)
                }
                cartItems.filter { it.noBatch != null }.forEach { b ->
                    val kode = b.kodeBarang.orEmpty()
                    // An existing live batch with the same number and location gets the quantity
                    // added. Otherwise a new row with id kode-batch-location is written.
                    val ada = db.batchStockDao().selectByKodeBarang(kode).any { it.noBatch == b.noBatch && it.lokasi == selectedLokasi && it.isDeleted == 0 }
                    if (ada) db.batchStockDao().geserStok(kode, b.noBatch!!, selectedLokasi, b.qty ?: 0.0, versi)
                    else db.batchStockDao().upsert(BatchStockEntity("$kode-${b.noBatch}-$selectedLokasi", kode, b.noBatch!!, selectedLokasi, b.tglExpired, b.qty ?: 0.0, hpp = b.hpp ?: 0.0, rowVersion = versi))
                }
                // Only units of lines still in the cart are written, each tagged with this
                // invoice's number.
                db.barangUnitDao().upsert(cartItems.flatMap { unitBaris[it.id].orEmpty() }.map { it.copy(noTrxBeli = nomor) })
                // The unpaid rest (sisa) is added to the supplier's debt.
                hutangSupplier(supplierKode, sisa, versi)
                BackgroundSyncManager.triggerImmediateSync()
                // Clears the form. The success message is set afterwards, so it is kept.
                onBatal()
                pesan = "Faktur $nomor tersimpan"
            } finally {
                isSaving = false
            }
        }
    }

    override fun onBatal() {
        onCancelEditItem()
        // tanggal, selectedLokasi, tipePpn and the tidakDikenal strip are kept for the next
        // invoice.
        noTrx = ""; supplierKode = null; supplierNama = ""; supplierSaldo = null; jatuhTempo = ""; jatuhTempoDays = 0
        noDo = ""; kodeProduksi = ""; biayaPerolehan = 0.0; tipeBiayaPerolehan = ""; expedisiTerpilih = null
        cartItems = emptyList(); unitBaris = emptyMap(); selectedItemIndex = -1; discAkhir = 0.0; metodeBayar = "TUNAI"; tunai = 0.0; nonTunai = 0.0
        selectedBank = null; noBG = null; tglBG = null; jatuhTempoBG = null; bankBG = null
    }
}

/** What is left unpaid on an invoice is added to the supplier's debt (a negative [jumlah] gives it back, as a purchase return does). */
internal suspend fun hutangSupplier(kode: String?, jumlah: Double, versi: Long) {
    val db = DatabaseHelper.getDatabase()
    // A null code, or a supplier missing from the table, changes nothing.
    val s = db.supplierDao().selectByKode(kode ?: return) ?: return
    val kurang = (s.kurangBayar ?: 0.0) + jumlah
    // The balance is recomputed from the opening balance, the new debt total and what has been
    // paid, with isSynced reset to 0.
    db.supplierDao().upsert(s.copy(kurangBayar = kurang, saldo = hitungSaldoPihak(s.saldoAwal, kurang, s.bayar), isSynced = 0, rowVersion = versi))
}
