package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.perbaruiSaldoCustomer
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.db.entities.ResepDetailEntity
import snr.keikopos.feature.transaksi.awalanNomor
import snr.keikopos.feature.transaksi.penjualan.controller.PenjualanUiController
import snr.keikopos.feature.transaksi.penjualan.controller.PosModeDokumen
import snr.keikopos.feature.transaksi.penjualan.controller.PosRingkasanTagihan
import snr.keikopos.feature.transaksi.penjualan.controller.hitungRingkasanPos
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.MoPulPricelistModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.LimitPiutang
import snr.keikopos.shared.ppob.LayananPpob
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.versiSimpanOperator
import snr.keikopos.util.DateTimeUtils

/** What the resep sheet needs of the sale it belongs to. */
data class PenjualanState(val noTrx: String)

/**
 * The POS sale: the cart, the customer, the payment and the save into JualHead, JualDetail and
 * Stock; the history and sales-order lists live beside it (HistoryActions, OrderActions).
 */
class PenjualanViewModel(
    val scope: CoroutineScope,
    val session: SessionManager = SessionManager.instance,
) : PenjualanUiController {
    internal val db get() = DatabaseHelper.getDatabase()
    internal val barangRepository = BarangRepository()

    override var noTrx by mutableStateOf("")
    override var modeDokumen by mutableStateOf(PosModeDokumen.FAKTUR)
    override var selectedLokasi by mutableStateOf(session.lokasi)
    override var availableLokasi by mutableStateOf(listOf<String>())
    override var customerKode by mutableStateOf("")
    override var customerNama by mutableStateOf("")
    override var customerSaldo by mutableStateOf(0.0)
    override var kodeInput by mutableStateOf("")
    override var qtyInput by mutableStateOf("1")
    override var hargaInput by mutableStateOf("")
    override var cartItems by mutableStateOf(listOf<JualDetailModel>())
    override var metodeBayar by mutableStateOf("TUNAI")
    override var selectedBank by mutableStateOf("")
    override var availableBanks by mutableStateOf(listOf<String>())
    override var nomorKartu by mutableStateOf("")
    override var cashInput by mutableStateOf("")
    override var cardInput by mutableStateOf("")
    override var discAkhirInput by mutableStateOf("")
    override var chargePersenInput by mutableStateOf("")
    override var isSaving by mutableStateOf(false)
    override val pendingCount get() = notaDitahan.size
    override val ringkasan: PosRingkasanTagihan
        get() = hitungRingkasanPos(cartItems, angka(discAkhirInput), angka(cashInput), angka(cardInput), 0.0, angka(chargePersenInput))

    val state get() = PenjualanState(noTrx)
    var pesan by mutableStateOf<String?>(null)
    /** The sale being edited (its number stays), or the sales order being invoiced (rfNo). */
    var editNoTrx by mutableStateOf<String?>(null)
    var rfNo by mutableStateOf<String?>(null)

    var showFindBarang by mutableStateOf(false)
    var showFindCustomer by mutableStateOf(false)
    var showAddCustomer by mutableStateOf(false)
    var showFindMopul by mutableStateOf(false)
    /** The item whose units the unit sheet offers. */
    var pilihUnit by mutableStateOf<Pair<v_BarangModel, List<BarangUnitEntity>>?>(null)
    var mopulPln by mutableStateOf<MoPulPricelistModel?>(null)
    var idpelPln by mutableStateOf("")
    val showResep = mutableStateOf(false)
    var showDaftarTahan by mutableStateOf(false)
    var editIndex by mutableStateOf<Int?>(null)
    var notaDitahan by mutableStateOf(listOf<Pair<String, List<JualDetailModel>>>())

    var supervisorPin by mutableStateOf("")
    var supervisorPassword by mutableStateOf("")
    var voidReason by mutableStateOf("")
    /** The history row whose void waits for a supervisor. */
    var voidIndex by mutableStateOf<Int?>(null)

    val history = RiwayatPenjualan()
    val orders = DaftarSalesOrder()

    init {
        scope.launch {
            availableLokasi = db.lokasiDao().selectAllList().map { it.kode }
            // the session's location as the table spells it, else the table's first
            selectedLokasi = availableLokasi.firstOrNull { it.equals(session.lokasi, true) } ?: availableLokasi.firstOrNull() ?: selectedLokasi
            availableBanks = db.biayaDao().selectAllEdc().mapNotNull { it.bank }
            noTrx = nomorBaru()
        }
    }

    internal suspend fun nomorBaru(): String {
        val prefix = awalanNomor(if (modeDokumen == PosModeDokumen.FAKTUR) "PJ" else "SO")
        val terakhir = if (modeDokumen == PosModeDokumen.FAKTUR) db.jualDao().noTrxTerakhir(prefix) else db.jualOrderHeadDao().noOrderTerakhir(prefix)
        val seq = terakhir?.removePrefix(prefix)?.toIntOrNull() ?: 0
        return prefix + (seq + 1).toString().padStart(4, '0')
    }

    /** One item into the cart at a quantity and price; the same item at the same price adds to its line. */
    fun tambahBarang(barang: v_BarangModel, qty: Double = 1.0, harga: Double = barang.harga ?: 0.0) {
        val i = cartItems.indexOfFirst { it.kodeBarang == barang.kode && it.harga == harga }
        if (i >= 0) onUpdateItemQty(i, qty)
        else cartItems = cartItems + JualDetailModel(barang.kode, barang.nama, qty, harga, harga * qty, 0.0, barang.satuan)
    }

    /** An item with units in stock (BarangUnit, TERSEDIA, not yet in the cart) opens the unit sheet; any other goes into the cart. */
    fun tambahAtauPilihUnit(barang: v_BarangModel, qty: Double = 1.0, harga: Double = barang.harga ?: 0.0) = scope.launch {
        val diCart = cartItems.mapNotNull { it.unitId }.toSet()
        val unit = db.barangUnitDao().selectByKodeList(listOf(barang.kode)).filter { it.status == "TERSEDIA" && it.isDeleted == 0 && it.id !in diCart }
        if (unit.isEmpty()) tambahBarang(barang, qty, harga) else pilihUnit = barang to unit
    }

    /** Each chosen unit becomes its own cart line, carrying its unitId, at its price (else the item's). */
    fun tambahUnit(barang: v_BarangModel, unit: List<BarangUnitEntity>) {
        cartItems = cartItems + unit.map { u ->
            val harga = u.harga ?: barang.harga ?: 0.0
            JualDetailModel(barang.kode, barang.nama, u.stok, harga, harga * u.stok, 0.0, barang.satuan, unitId = u.id)
        }
        pilihUnit = null
    }

    /** A PPOB product into the cart; a PLN one waits in [mopulPln] until its customer's IDPEL is checked. */
    fun tambahMopul(harga: MoPulPricelistModel, pelanggan: String = "") {
        showFindMopul = false
        if (pelanggan.isEmpty() && adalahProdukPln(harga.tipe, harga.brand, harga.kode)) { mopulPln = harga; idpelPln = ""; pesan = null; return }
        cartItems = cartItems + JualDetailModel(harga.kode, "${harga.brand.ifBlank { harga.operator }} ${harga.details} $pelanggan".trim(), 1.0, harga.harga, harga.harga, 0.0, "PCS")
    }

    /** Checks the typed IDPEL with the PPOB provider: a customer found puts the waiting PLN product into the cart. */
    fun cekPln() = scope.launch {
        val harga = mopulPln ?: return@launch
        when (val status = cekIdpelPln(idpelPln) { LayananPpob.inquiryPln(it) }) {
            is StatusCekPln.Valid -> { mopulPln = null; pesan = null; tambahMopul(harga, "${status.hasil.idpel} ${status.hasil.name}") }
            is StatusCekPln.TidakValid -> pesan = status.pesan
        }
    }

    fun addMultipleBarangsWithBatch(items: Map<String, Triple<v_BarangModel, Double, ResepDetailEntity>>) =
        items.values.forEach { (barang, qty, _) -> tambahBarang(barang, qty) }

    fun pilihCustomer(c: CustomerModel?) {
        customerKode = c?.kode.orEmpty()
        customerNama = c?.nama.orEmpty()
        customerSaldo = c?.saldo ?: 0.0
        showFindCustomer = false
    }

    fun closeAddCustomer() { showAddCustomer = false }
    fun onSupervisorPinChange(value: String) { supervisorPin = value }
    fun onSupervisorPasswordChange(value: String) { supervisorPassword = value }
    fun onVoidReasonChange(value: String) { voidReason = value }

    override fun onKodeInputChange(value: String) { kodeInput = value }
    override fun onQtyInputChange(value: String) { qtyInput = value }
    override fun onHargaInputChange(value: String) { hargaInput = value }

    /** The typed code (or PLU) goes into the cart at the typed quantity and price; an unknown code opens the item search. */
    override fun onSubmitScanOrKode() {
        val kode = kodeInput.trim()
        if (kode.isEmpty()) { showFindBarang = true; return }
        scope.launch {
            val barang = barangRepository.getVBarangByKode(kode)
                ?: barangRepository.getVBarangList().firstOrNull { it.plu_barang == kode }
            if (barang == null) { pesan = "Barang $kode tidak ditemukan"; showFindBarang = true; return@launch }
            tambahAtauPilihUnit(barang, angka(qtyInput).takeIf { it > 0 } ?: 1.0, hargaInput.toDoubleOrNull() ?: barang.harga ?: 0.0)
            kodeInput = ""; qtyInput = "1"; hargaInput = ""
        }
    }

    override fun onOpenFindBarang() { showFindBarang = true }
    override fun onOpenFindCustomer() { showFindCustomer = true }
    override fun onOpenEditItem(index: Int) { editIndex = index }

    private fun ubahBaris(index: Int, ubah: (JualDetailModel) -> JualDetailModel) {
        cartItems = cartItems.mapIndexed { i, it ->
            if (i != index) it else ubah(it).let { b -> b.copy(subTotal = (b.harga ?: 0.0) * (b.qty ?: 0.0)) }
        }
    }

    /** A quantity that falls to zero or below removes the line. */
    override fun onUpdateItemQty(index: Int, delta: Double) {
        val qty = (cartItems.getOrNull(index)?.qty ?: return) + delta
        if (qty <= 0.0) onRemoveItem(index) else ubahBaris(index) { it.copy(qty = qty) }
    }

    fun updateItemQty(index: Int, qty: Double) {
        onUpdateItemQty(index, qty - (cartItems.getOrNull(index)?.qty ?: return))
    }
    fun updateItemPrice(index: Int, price: Double) = ubahBaris(index) { it.copy(harga = price) }
    fun updateItemDiscount(index: Int, diskon: Double) = ubahBaris(index) { it.copy(subDiscount = diskon) }

    override fun onRemoveItem(index: Int) { cartItems = cartItems.filterIndexed { i, _ -> i != index } }
    override fun onLokasiChange(lokasiBaru: String) { selectedLokasi = lokasiBaru }
    override fun onMetodeBayarChange(metode: String) { metodeBayar = metode }
    override fun onBankChange(bank: String) { selectedBank = bank }
    override fun onNomorKartuChange(noKartu: String) { nomorKartu = noKartu }
    override fun onCashInputChange(nominal: String) { cashInput = nominal }
    override fun onCardInputChange(nominal: String) { cardInput = nominal }
    override fun onDiscAkhirChange(nominal: String) { discAkhirInput = nominal }
    fun onChargePersenChange(persen: String) { chargePersenInput = persen }
    override fun onPilihNominalCepat(nominal: Double) { cashInput = nominal.toLong().toString() }

    override fun onSimpanDanCetak() {
        if (isSaving || cartItems.isEmpty()) return
        isSaving = true
        scope.launch {
            try {
                pesan = if (modeDokumen == PosModeDokumen.SALES_ORDER) simpanSalesOrder(this@PenjualanViewModel) else simpan()
            } catch (e: Exception) {
                pesan = "Gagal menyimpan: ${e.message}"
            } finally {
                isSaving = false
            }
        }
    }

    /** Saves the sale, its lines and their stock moves, then asks for the sync; a shortfall needs a known customer. */
    private suspend fun simpan(): String {
        val r = ringkasan
        if (r.kurangBayar > 0.0 && customerKode.isBlank()) return "Pelanggan UMUM tidak boleh berhutang (Kurang Bayar)!"
        // As the back-office sale: a new sale left unpaid may not take the customer past its credit limit.
        val pel = db.customerDao().selectByKode(customerKode)
        if (r.kurangBayar > 0.0 && pel == null) return "Pelanggan UMUM tidak boleh berhutang (Kurang Bayar)!"
        if (r.kurangBayar > 0.0 && editNoTrx == null && pel != null && LimitPiutang.melebihi(pel.limitPiutang, pel.saldo ?: 0.0, r.kurangBayar))
            return "Limit piutang ${pel.nama} terlampaui (saldo ${pel.saldo ?: 0.0} + kurang ${r.kurangBayar} > limit ${pel.limitPiutang})"
        val versi = versiSimpanOperator(null)
        val dao = db.jualDao()
        // A new sale takes its number now; only an edit writes over a stored sale.
        val nomor = editNoTrx ?: nomorBaru()
        val lama = editNoTrx?.let { dao.selectHeadByNoTrx(it) }
        if (lama != null) kembalikanStok(nomor, versi)
        // what receipts and returns took off the stored sale since its save stays off
        val dipotong = lama?.let { maxOf(0.0, it.grandTotal - it.bayar) - it.sisaHutang } ?: 0.0
        val card = angka(cardInput)
        val head = JualHeadEntity(
            id = lama?.id ?: "JH-$nomor", noTrx = nomor, tanggal = lama?.tanggal ?: DateTimeUtils.getCurrentDateTimeString(),
            rfNo = rfNo, customer = pel?.kode ?: customerKode, namaCustomer = customerNama, lokasi = selectedLokasi,
            total = r.subTotalBruto - r.totalDiskonItem - r.diskonAkhir, discItem = r.totalDiskonItem, discFaktur = r.diskonAkhir,
            charge = r.chargeKartuRp, grandTotal = r.grandTotal, bayar = r.totalDibayar, sisaHutang = r.kurangBayar - dipotong,
            cash = maxOf(0.0, minOf(angka(cashInput), r.grandTotal - card)), card = card, sisa = r.kurangBayar, lunas = if (r.kurangBayar > 0.0) 0 else 1, bank = selectedBank.ifBlank { null },
            noKartu = nomorKartu.ifBlank { null }, kembalian = r.kembalian, dpp = r.dpp, ppn = r.ppn,
            metodeBayar = metodeBayar, kasir = session.userId, rowVersion = versi,
        )
        val detail = cartItems.filter { it.isDeleted == 0 }.mapIndexed { i, it ->
            JualDetailEntity(nomor, it.kodeBarang, it.namaBarang, it.qty, it.harga, satuan = it.satuan, subTotal = it.subTotal,
                subDiscount = it.subDiscount, bkp = it.bkp, lokasi = selectedLokasi, id = "JD-$nomor-$i", rowVersion = versi, unitId = it.unitId)
        }
        dao.upsertHead(head)
        dao.upsertDetails(detail)
        geserStok(detail, -1.0, versi)
        // the customer's balance (and, when an edit moved the sale, the old customer's) follows its sales
        setOfNotNull(customerKode, lama?.customer).forEach { perbaruiSaldoCustomer(db, it, versi) }
        rfNo?.let { db.jualOrderHeadDao().markTerkirim(it, nomor, head.tanggal, versi) }
        BackgroundSyncManager.triggerImmediateSync()
        val gagalCetak = cetakNota(head, detail)
        resetTransaction(this)
        return "Transaksi $nomor tersimpan" + (gagalCetak?.let { "; $it" } ?: "")
    }

    internal suspend fun geserStok(detail: List<JualDetailEntity>, arah: Double, versi: Long) {
        val stock = db.stockDao()
        detail.forEach {
            val kode = it.kodeBarang ?: return@forEach
            // a PPOB product is no item: it moves no stock
            db.barangDao().selectByKodeTermasukTerhapus(kode) ?: return@forEach
            stock.pastikanBaris(kode, it.lokasi)
            stock.geserStok(kode, it.lokasi, arah * (it.qty ?: 0.0), versi)
            // A sold unit is TERJUAL, one given back TERSEDIA again, as the back-office sale does.
            it.unitId?.takeIf { u -> u.isNotBlank() }?.let { u -> db.barangUnitDao().setStatus(u, if (arah < 0) "TERJUAL" else "TERSEDIA") }
        }
    }

    /** Puts back the stock of an invoice's live lines and tombstones them. */
    internal suspend fun kembalikanStok(noTrx: String, versi: Long) {
        geserStok(db.jualDao().selectDetailsByNoTrx(noTrx), 1.0, versi)
        db.jualDao().hapusDetails(noTrx, versi)
    }

    override fun onTahanNota() {
        if (cartItems.isEmpty()) return
        notaDitahan = notaDitahan + (noTrx to cartItems)
        cartItems = emptyList()
    }

    override fun onBukaDaftarTahan() { showDaftarTahan = true }

    fun ambilNotaDitahan(index: Int) {
        val (_, items) = notaDitahan.getOrNull(index) ?: return
        cartItems = cartItems + items
        notaDitahan = notaDitahan.filterIndexed { i, _ -> i != index }
        showDaftarTahan = false
    }

    override fun onBukaRiwayat() { history.terbuka = !history.terbuka; muatRiwayat(this) }
    override fun onBatalAtauBersihkan() = resetTransaction(this)
}

internal fun angka(teks: String): Double = teks.filter { it.isDigit() || it == '.' }.toDoubleOrNull() ?: 0.0

internal fun addMultipleBarangs(viewModel: PenjualanViewModel, items: Map<String, Pair<v_BarangModel, Double>>) =
    items.values.forEach { (barang, qty) -> viewModel.tambahBarang(barang, qty) }

internal fun addMultipleBarangsWithHarga(viewModel: PenjualanViewModel, items: Map<String, Triple<v_BarangModel, Double, Double>>) =
    items.values.forEach { (barang, qty, harga) -> viewModel.tambahBarang(barang, qty, harga) }

fun onCashEnter(viewModel: PenjualanViewModel) {
    if (!viewModel.isSaving && viewModel.cartItems.isNotEmpty()) viewModel.onSimpanDanCetak()
}

/** Enter in the card amount: a card payment with no amount takes what cash leaves unpaid. */
fun onCardEnter(viewModel: PenjualanViewModel) {
    viewModel.metodeBayar = "KARTU"
    if (viewModel.cardInput.isBlank()) viewModel.cardInput = viewModel.ringkasan.kurangBayar.toLong().toString()
}

/** A typed customer code picks that customer; an unknown code leaves the general customer. */
fun onCustomerKodeChange(viewModel: PenjualanViewModel, kode: String) {
    viewModel.customerKode = kode
    viewModel.scope.launch {
        val c = viewModel.db.customerDao().selectByKode(kode.trim())?.takeIf { it.isDeleted == 0 }
        if (viewModel.customerKode == kode) {
            viewModel.customerNama = c?.nama.orEmpty()
            viewModel.customerSaldo = c?.saldo ?: 0.0
        }
    }
}

fun openAddCustomer(viewModel: PenjualanViewModel) { viewModel.showAddCustomer = true }
fun openFindCustomer(viewModel: PenjualanViewModel) { viewModel.showFindCustomer = true }
fun openFindMopul(viewModel: PenjualanViewModel) { viewModel.showFindMopul = true }

/** The brand of a PPOB cart line: the first word of its label (brand, then the product's details). */
fun brandDariLabelPpob(label: String): String = label.trim().substringBefore(' ')
