/*
 * Defines the pembelian screen's state as read-only properties and its user events as on-prefixed
 * callbacks, grouped into header, item input, cart, totals, payment and save sections. A screen
 * reads the values and sends each edit or button press to the matching method, so the implementing
 * class owns and changes all of the state. The jumlahItem and totalQty extensions count and sum
 * cartItems, counting a null qty as zero.
 */
package snr.keikopos.feature.transaksi.pembelian.controller

import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.LokasiModel

/**
 * UI-facing contract for the pembelian screen: exposes plain values and action callbacks.
 */
interface PembelianUiController {

    // ── Header ──
    val noTrx: String
    val tanggal: String
    /**
     * The supplier fields have no setters, and onOpenFindSupplier is the only supplier action;
     * kode and saldo may be null, while nama may not.
     */
    val supplierKode: String?
    val supplierNama: String
    val supplierSaldo: Double?
    val jatuhTempo: String
    /**
     * The due-date text and the day count each have their own setter, and nothing here keeps the
     * two in step.
     */
    val jatuhTempoDays: Int
    val selectedLokasi: String
    /**
     * Locations are supplied as LokasiModel objects, while selectedLokasi and onLokasiChange use a
     * plain String.
     */
    val availableLokasi: List<LokasiModel>
    val noDo: String
    val kodeProduksi: String
    val biayaPerolehan: Double
    /**
     * biayaPerolehanHutang has no setter; only biayaPerolehan and its type can be changed through
     * this interface.
     */
    val biayaPerolehanHutang: Double
    val tipeBiayaPerolehan: String
    // Expedisi
    val listExpedisi: List<ExpedisiEntity>
    /**
     * This value may be null, and it is chosen through onExpedisiSelected with a String id rather
     * than an entity.
     */
    val expedisiTerpilih: ExpedisiEntity?
    // PPN
    val tipePpn: String
    val ppnRate: Double
    val isPkp: Boolean

    // ── Tabel Input ──
    val inputKodeBrg: String
    val selectedBarangNama: String?
    val inputQty: Double
    val inputHPP: Double
    // discount berjenjang persen (2 jenjang)
    val inputDisc1Persen: Double
    val inputDisc2Persen: Double
    val inputSatuan: String
    val availableSatuan: List<String>
    val isEditingItem: Boolean
    val editingItemIndex: Int

    // ── Cart ──
    val cartItems: List<BeliDetailModel>

    // ── Biaya ──
    val selectedItemIndex: Int
    /**
     * Of these totals, only discAkhir can be changed, through onDiscAkhirChange; the others are
     * read-only here.
     */
    val subtotalAll: Double
    val discountAll: Double
    val discAkhir: Double
    val dpp: Double
    val ppnAmount: Double
    val grandTotal: Double

    // ── Pembayaran ──
    val metodeBayar: String
    val tunai: Double
    val nonTunai: Double
    /**
     * sisa has no setter, unlike tunai and nonTunai.
     */
    val sisa: Double
    val availableBanks: List<String>
    val selectedBank: String?
    val noBG: String?
    val tglBG: String?
    val jatuhTempoBG: String?
    val bankBG: String?

    // ── State ──
    val isSaving: Boolean
    val isHistoryOpen: Boolean
    val totalBayar: Double

    // ── Header Actions ──
    fun onNoTrxChange(value: String)
    fun onTanggalChange(value: String)
    fun onOpenFindSupplier()
    fun onJatuhTempoDateChange(value: String)
    fun onJatuhTempoDaysChange(days: Int)
    fun onLokasiChange(lokasi: String)
    fun onNoDoChange(value: String)
    fun onKodeProduksiChange(value: String)
    fun onBiayaPerolehanChange(value: Double)
    fun onTipeBiayaPerolehanChange(value: String)
    fun onTipePpnChange(value: String)
    // Expedisi
    fun onExpedisiSelected(id: String)
    fun onOpenFindExpedisi()
    fun onTambahExpedisiBaru()

    // ── Tabel Input Actions ──
    fun onKodeInputChange(value: String)
    fun onSubmitKodeBrg()
    fun onQtyChange(value: Double)
    fun onHppChange(value: Double)
    fun onDisc1Change(value: Double)
    fun onDisc2Change(value: Double)
    fun onSatuanChange(satuan: String)
    fun onAddItem()
    fun onCancelEditItem()

    // ── Find Dialogs ──
    fun onOpenFindBarang()

    // ── Scanning ──
    fun onOpenScanner()

    // ── Calculator ──
    fun onOpenCalcHarga()
    fun onOpenCalcPPN()

    // ── OCR ──
    fun onOpenOcr()

    // ── Excel Import ──
    fun onOpenExcelImport()

    // ── Export Template Excel ──
    fun onOpenExportTemplate()

    // ── Import Excel Unit & Harga ──
    fun onOpenImportUnit()

    // ── Cart Actions ──
    fun onToggleRiwayat()
    fun onSelectItem(index: Int)
    fun onOpenEditItem(index: Int)
    fun onRemoveItem(index: Int)
    fun onPrintBarcode(index: Int)

    // ── Batch & Varian ──
    fun onOpenBatchDialog(index: Int)
    fun onOpenVarianDialog(index: Int)

    // ── Kelola Unit per Item ──
    fun onOpenUnitDialog(index: Int)

    // ── Disc Akhir ──
    fun onDiscAkhirChange(value: Double)

    // ── Payment Actions ──
    fun onMetodeBayarChange(metode: String)
    fun onTunaiChange(value: Double)
    fun onNonTunaiChange(value: Double)
    fun onBankChange(bank: String)
    /**
     * These setters take non-null Strings even though the BG properties are String?, so they
     * cannot set a value back to null.
     */
    fun onNoBGChange(value: String)
    fun onTglBGChange(value: String)
    fun onJatuhTempoBGChange(value: String)
    fun onBankBGChange(value: String)

    // ── Save ──
    fun onSimpan()
    fun onBatal()
}
