package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.db.entities.ProductionPaymentEntity
import snr.keikopos.db.entities.ProductionPlanEntity
import snr.keikopos.db.entities.ProductionResultEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.hardware.DokumenTitip
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.util.DateTimeUtils

/** The SPK screen: its list, and the form, panels and dialogs its row actions open. */
class SpkState(val scope: CoroutineScope, val labels: ProductionLabels) {
    val session = SessionManager.getInstance()
    val spkRepo = ProductionOrderRepository()
    val sumberProduksi = DatabaseHelper.sumberDataProduksi
    val sumberStok = DatabaseHelper.sumberDataStok
    private val db get() = DatabaseHelper.getDatabase()
    val snackbar = SnackbarHostState()
    val toastLevel = mutableStateOf(ToastLevel.Hidden)
    val daftar = mutableStateOf(listOf<ProductionOrderEntity>())
    val rekanan = mutableStateOf(mapOf<String, String>())

    // SPK form and its plan-product sheet
    val showForm = mutableStateOf(false)
    val formItem = mutableStateOf<ProductionOrderEntity?>(null)
    val fNoSpk = mutableStateOf("")
    val fTitip = mutableStateOf(false)
    val fRekananId = mutableStateOf<String?>(null)
    val fBiaya = mutableStateOf("")
    val planItems = mutableStateOf(listOf<ProductionPlanEntity>())
    val showPlanProdukSheet = mutableStateOf(false)
    val showCariProdukPlan = mutableStateOf(false)
    val pk = mutableStateOf("")
    val pQty = mutableStateOf("")
    val pVarianList = mutableStateOf(listOf<BarangVarianEntity>())
    val pVarianId = mutableStateOf<String?>(null)

    // materials panel
    val showAddBahan = mutableStateOf(false)
    val showAddOverhead = mutableStateOf(false)
    val materialItems = mutableStateOf(listOf<ProductionMaterialUseEntity>())
    val editMaterialItem = mutableStateOf<ProductionOrderEntity?>(null)
    val addMatKode = mutableStateOf("")
    val addMatQty = mutableStateOf("")
    val addMatNoBatch = mutableStateOf("")
    val addMatVarianId = mutableStateOf<String?>(null)
    val addMatVarianLabel = mutableStateOf("")
    val addMatSelectedUnit = mutableStateOf<BarangUnitEntity?>(null)
    val addMatHasBatchStock = mutableStateOf(false)
    val addMatNamaBarang = mutableStateOf("")
    val addMatSatuanBarang = mutableStateOf("")
    val addMatUnitList = mutableStateOf(listOf<BarangUnitEntity>())
    val addMatUnitTotal = mutableStateOf(0)
    val addMatUnitNonTersedia = mutableStateOf(listOf<BarangUnitEntity>())
    val addMatHargaSerah = mutableStateOf("")
    val showMatUnitSheet = mutableStateOf(false)
    val kodeProduksi = mutableStateOf("")
    val addMatTambahBlock = mutableStateOf<() -> Unit>({})
    val editingSerahId = mutableStateOf<String?>(null)
    val editingSerahValue = mutableStateOf("")
    val focusQty = FocusRequester()

    // overhead panel
    val overheadItems = mutableStateOf(listOf<SPKScreenOverheadItem>())
    val editOverheadItem = mutableStateOf<ProductionOrderEntity?>(null)
    val ohNama = mutableStateOf("")
    val ohBiaya = mutableStateOf("")
    val ohAkun = mutableStateOf("")

    // start, complete, close, cancel
    val startItem = mutableStateOf<ProductionOrderEntity?>(null)
    val showStartDialog = mutableStateOf(false)
    val completeItem = mutableStateOf<ProductionOrderEntity?>(null)
    val resultItems = mutableStateOf(listOf<ResultItem>())
    val tutupItem = mutableStateOf<ProductionOrderEntity?>(null)
    val sisaTutup = mutableStateOf<SisaTutupSpk?>(null)
    val cancelItem = mutableStateOf<ProductionOrderEntity?>(null)
    val showCancelDialog = mutableStateOf(false)

    // print
    val cetakItem = mutableStateOf<ProductionOrderEntity?>(null)
    val showCetakDialog = mutableStateOf(false)
    val footerDokumen = mutableStateOf("")
    val printerTersedia = mutableStateOf(listOf<String>())
    val printerDipilih = mutableStateOf(AppSettingService().getItem("nota_titip_printer").orEmpty())
    val dokumen = mutableStateOf(DokumenTitip.NOTA_TITIP)

    // titip: receipt stages, payments, history, return
    val terimaSpk = mutableStateOf<ProductionOrderEntity?>(null)
    val tQty = mutableStateOf("")
    val tHarga = mutableStateOf("")
    val rekananNamaSheet = mutableStateOf<String?>(null)
    val bayarSpk = mutableStateOf<ProductionOrderEntity?>(null)
    val payments = mutableStateOf(listOf<ProductionPaymentEntity>())
    val editPayment = mutableStateOf<ProductionPaymentEntity?>(null)
    val bJumlah = mutableStateOf("")
    val bPph = mutableStateOf("")
    val bDp = mutableStateOf(false)
    val bAkun = mutableStateOf("")
    val riwayatSpk = mutableStateOf<ProductionOrderEntity?>(null)
    val tahapList = mutableStateOf(listOf<ProductionResultEntity>())
    val editTahapId = mutableStateOf<String?>(null)
    val editHargaTahap = mutableStateOf("")
    val editFeeTahap = mutableStateOf("")
    val editTglTahap = mutableStateOf("")
    val editKirimTahap = mutableStateOf("")
    val editAdminTahap = mutableStateOf("")
    val editFeeManual = mutableStateOf(false)
    val returItem = mutableStateOf<ProductionOrderEntity?>(null)
    val showReturDialog = mutableStateOf(false)
    val rekananNamaRetur = mutableStateOf<String?>(null)
    val rQty = mutableStateOf("")
    val rSebab = mutableStateOf("")

    private val userId get() = session.userId.orEmpty()
    private val now get() = System.currentTimeMillis()
    private val hariIni get() = DateTimeUtils.getCurrentDateString()

    /** The SPK as stored now: the grid's row may predate a change made from a panel. */
    suspend fun segar(spk: ProductionOrderEntity?) = spk?.let { db.productionOrderDao().selectByNoSpk(it.noSpk) ?: it }

    suspend fun loadData() {
        daftar.value = sumberProduksi.spkSemua()
        rekanan.value = sumberProduksi.namaRekananPerId()
    }

    /** Shows a message without holding the job until it is dismissed. */
    fun pesan(teks: String, level: ToastLevel = ToastLevel.Success) {
        toastLevel.value = level
        scope.launch { snackbar.showSnackbar(teks) }
    }

    fun bukaForm(spk: ProductionOrderEntity?) {
        formItem.value = spk
        fNoSpk.value = spk?.noSpk.orEmpty()
        fTitip.value = spk?.tipeProduksi == "TITIP"
        fRekananId.value = spk?.rekananId
        fBiaya.value = spk?.biayaProduksi?.takeIf { it > 0 }?.toLong()?.toString().orEmpty()
        planItems.value = emptyList()
        pk.value = spk?.kodeProduk.orEmpty()
        pQty.value = spk?.qtyRencana?.takeIf { it > 0 }?.let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() }.orEmpty()
        showForm.value = true
    }

    /** Takes the product of the plan sheet into the plan. */
    fun tambahPlan() {
        val qty = parseAngka(pQty.value)
        if (pk.value.isBlank() || qty <= 0.0) return
        planItems.value = planItems.value + ProductionPlanEntity(UUID.randomUUID().toString(), "", pk.value.trim(), qty, pVarianId.value)
        showPlanProdukSheet.value = false
    }

    /** Saves the SPK of the form with its plan; the first planned product is the SPK's product. */
    suspend fun simpanSpk() {
        val lama = formItem.value
        val rencana = planItems.value.ifEmpty {
            if (lama != null) return@ifEmpty emptyList()
            listOfNotNull(ProductionPlanEntity(UUID.randomUUID().toString(), "", pk.value.trim(), parseAngka(pQty.value), pVarianId.value)
                .takeIf { it.kodeProduk.isNotBlank() && it.qtyRencana > 0 })
        }
        if (rencana.isEmpty() && lama == null) {
            pesan("Isi produk dan qty rencana", ToastLevel.Warning); return
        }
        val noSpk = lama?.noSpk ?: fNoSpk.value.trim().ifBlank { "SPK" + DateTimeUtils.millisKeStringTanggal(now).filter { it.isDigit() }.drop(2) }
        // the session's location as the Lokasi table spells it, else the table's first (as the sales screen)
        val lokasi = db.lokasiDao().selectAllList().map { it.kode }.let { l -> l.firstOrNull { it.equals(session.lokasi, true) } ?: l.firstOrNull() }
        val dasar = lama ?: ProductionOrderEntity(UUID.randomUUID().toString(), noSpk, tanggal = DateTimeUtils.getCurrentDateTimeString(),
            lokasi = lokasi ?: session.lokasi, userId = session.userId)
        spkRepo.save(dasar.copy(
            kodeProduk = dasar.kodeProduk.ifBlank { rencana.firstOrNull()?.kodeProduk.orEmpty() },
            qtyRencana = dasar.qtyRencana + rencana.sumOf { it.qtyRencana },
            tipeProduksi = if (fTitip.value) "TITIP" else "IN_HOUSE",
            rekananId = fRekananId.value.takeIf { fTitip.value },
            biayaProduksi = parseAngka(fBiaya.value),
        ))
        rencana.forEach { db.productionPlanDao().upsert(it.copy(noSpk = noSpk, updatedAt = now)) }
        showForm.value = false
        loadData()
        pesan("${labels.spk} $noSpk disimpan")
    }

    /** The units (rolls) in stock of the material typed, to choose one from. */
    suspend fun muatUnitBahan() {
        addMatUnitList.value = if (addMatKode.value.isBlank()) emptyList()
        else db.barangUnitDao().selectAll().filter { it.kodeBarang == addMatKode.value.trim() && it.status == "TERSEDIA" && it.isDeleted == 0 }
        addMatSelectedUnit.value = null
    }

    /** The units chosen in the sheet become materials of the SPK: each its whole stock, valued at the hand-over price per unit of measure. */
    suspend fun tambahUnitBahan(unit: List<BarangUnitEntity>, serahPerSatuan: Double) {
        val kode = addMatKode.value.trim()
        unit.forEach { u ->
            addMaterialToSpk(u.stok, snackbar, focusQty, mutableStateOf(""), mutableStateOf((u.stok * serahPerSatuan).toString()), editMaterialItem,
                mutableStateOf(kode), mutableStateOf(null), mutableStateOf(u), materialItems, sumberProduksi, kodeProduksi, spkRepo,
                mutableStateOf(""), mutableStateOf(""), mutableStateOf(""), mutableStateOf(""), toastLevel)
        }
        addMatKode.value = ""; addMatQty.value = ""; addMatHargaSerah.value = ""
    }

    /** Adds an overhead cost; on an SPK already started (in-house) its overhead journal posts at once. */
    suspend fun simpanOverhead() {
        val spk = editOverheadItem.value ?: return
        val biaya = parseAngka(ohBiaya.value)
        if (ohNama.value.isBlank() || biaya <= 0.0) return
        val biayaBaru = ProductionOverheadCostEntity(UUID.randomUUID().toString(), spk.noSpk, ohNama.value.trim(), biaya,
            kodeAkunBayar = ohAkun.value.trim(), updatedAt = now)
        db.productionOverheadCostDao().upsert(biayaBaru)
        if (spk.status == "IN_PROGRESS" && spk.tipeProduksi != "TITIP") {
            ProductionJournalHelper.seedAccounts(db.connectedAccountDao())
            ProductionJournalHelper.createOverheadJournal(db.jurnalHeadDao(), db.jurnalDetailDao(), db.connectedAccountDao(), spk.noSpk, now,
                listOf(biayaBaru), userId)
        }
        ohNama.value = ""; ohBiaya.value = ""; ohAkun.value = ""
        showAddOverhead.value = false
        OverheadLoader(spk, sumberProduksi, overheadItems, editOverheadItem, showAddOverhead, showAddBahan).load()
    }

    /** Stores the hand-over value typed for a material row. */
    suspend fun simpanSerah(m: ProductionMaterialUseEntity) {
        val baru = m.copy(hargaSerah = parseAngka(editingSerahValue.value), updatedAt = now, isSynced = 0)
        db.productionMaterialUseDao().upsert(baru)
        materialItems.value = materialItems.value.map { if (it.id == m.id) baru else it }
        editingSerahId.value = null
    }

    /** Ends an in-house SPK: its results, the finished goods' stock and HPP, the complete journal. */
    suspend fun selesaikan() {
        val spk = segar(completeItem.value) ?: return
        val hasil = resultItems.value.map { it to (parseAngka(it.qtySelesai) to parseAngka(it.qtyGagal)) }
        val selesai = hasil.sumOf { it.second.first }
        val gagal = hasil.sumOf { it.second.second }
        if (selesai + gagal <= 0.0) { pesan("Isi qty hasil", ToastLevel.Warning); return }
        hasil.forEach { (r, q) ->
            db.productionResultDao().upsert(ProductionResultEntity(UUID.randomUUID().toString(), spk.noSpk, r.kodeBarang, q.first, q.second,
                r.varianId, hariIni, updatedAt = now))
        }
        val biayaBahan = ProductionJournalHelper.calculateAndUpdateHpp(db.stockDao(), db.billOfMaterialsDao(), db.productionMaterialUseDao(),
            db.productionPlanDao(), db.productionResultDao(), spk.lokasi ?: session.lokasi, spk.noSpk, selesai, gagal)
        val overhead = db.productionOverheadCostDao().selectByNoSpk(spk.noSpk).sumOf { it.biaya }
        ProductionJournalHelper.seedAccounts(db.connectedAccountDao())
        ProductionJournalHelper.createCompleteJournal(db.jurnalHeadDao(), db.jurnalDetailDao(), db.connectedAccountDao(), spk.noSpk, now,
            biayaBahan + spk.biayaProduksi + overhead, selesai, gagal, userId)
        spkRepo.save(spk.copy(status = "COMPLETED", qtySelesai = spk.qtySelesai + selesai, hppBahan = biayaBahan))
        completeItem.value = null
        loadData()
        pesan("${labels.spk} ${spk.noSpk} selesai")
    }

    /** Sends a TITIP SPK to its partner: the nota number, the send date and the fabric's HPP. */
    suspend fun kirim(baris: ProductionOrderEntity) {
        val spk = segar(baris)!!
        val hppKain = sumberProduksi.bahanSpk(spk.noSpk).sumOf { m ->
            m.qty * (sumberStok.stockKode(m.kodeBahan).let { s -> s.firstOrNull { it.lokasi == m.lokasi } ?: s.firstOrNull() }?.hpp ?: 0.0)
        }
        val nota = spk.noNotaTitip ?: generateNoNotaTitip(hariIni)
        spkRepo.save(spk.copy(tglKirim = hariIni, noNotaTitip = nota, hppBahan = hppKain,
            status = if (spk.status == "OPEN") "IN_PROGRESS" else spk.status))
        loadData()
        pesan("Dikirim ke rekanan, nota $nota")
    }

    /** Receives a stage of a TITIP SPK: its share of the fabric, the partner's fee, the goods and journal. */
    suspend fun terima() {
        val spk = segar(terimaSpk.value) ?: return
        val qty = parseAngka(tQty.value)
        if (qty <= 0.0) { pesan("Isi qty diterima", ToastLevel.Warning); return }
        val hasil = sumberProduksi.hasilSpk(spk.noSpk)
        val alokasi = hitungAlokasiTerimaTitip(sumberProduksi.bahanSpk(spk.noSpk).sumOf { it.hargaSerah }, spk.hppBahan,
            hasil.sumOf { it.nilaiSerah }, hasil.sumOf { it.hppBahan }, qty, spk.qtyRencana, parseAngka(tHarga.value), false)
        val fee = (alokasi.tagihanHarga - alokasi.nilaiSerah).coerceAtLeast(0.0)
        // The partner's down payments not yet set off against an earlier stage pay this stage's fee first.
        val dp = (sumberProduksi.bayarSpk(spk.noSpk).filter { it.jenis == "DP" }.sumOf { it.jumlah } - hasil.sumOf { it.dp }).coerceIn(0.0, fee)
        db.productionResultDao().upsert(ProductionResultEntity(UUID.randomUUID().toString(), spk.noSpk, spk.kodeProduk, qty, tanggal = hariIni,
            harga = parseAngka(tHarga.value), fee = fee, nilaiSerah = alokasi.nilaiSerah, hppBahan = alokasi.hppKain, dp = dp, updatedAt = now))
        ProductionJournalHelper.addFinishedGoods(db.stockDao(), spk.kodeProduk, spk.lokasi, qty, (alokasi.hppKain + fee) / qty)
        ProductionJournalHelper.seedAccounts(db.connectedAccountDao())
        ProductionJournalHelper.createTitipReceiveJournal(db.jurnalHeadDao(), db.jurnalDetailDao(), db.connectedAccountDao(), spk.noSpk, now,
            alokasi.hppKain, fee, qty, userId, dp, tahapInfo = "tahap ${hasil.size + 1}")
        spkRepo.save(spk.copy(qtySelesai = spk.qtySelesai + qty, feeRekanan = spk.feeRekanan + fee, tglTerima = hariIni))
        terimaSpk.value = null; tQty.value = ""; tHarga.value = ""
        loadData()
        pesan("Diterima ${qty.toLong()} pcs, jasa ${formatCurrency(fee)}")
    }

    /** The fee of a stage as its price, shipping and admin make it. */
    fun feeOtomatis(tahap: ProductionResultEntity): () -> String = {
        (parseAngka(editHargaTahap.value) * tahap.qty - tahap.nilaiSerah + parseAngka(editKirimTahap.value) + parseAngka(editAdminTahap.value))
            .coerceAtLeast(0.0).toLong().toString()
    }

    fun bukaKoreksi(tahap: ProductionResultEntity) {
        editTahapId.value = tahap.id
        editHargaTahap.value = tahap.harga.toLong().toString()
        editFeeTahap.value = tahap.fee.toLong().toString()
        editTglTahap.value = tahap.tanggal.orEmpty()
        editKirimTahap.value = tahap.kirim.toLong().toString()
        editAdminTahap.value = tahap.admin.toLong().toString()
        editFeeManual.value = false
    }

    /**
     * Corrects a received stage: the fee change goes to the goods still in stock and, for the sold
     * ones, to the cost of sales.
     */
    val simpanKoreksiTerima: suspend (ProductionOrderEntity, ProductionResultEntity, Double, Double, String, Double, Double) -> Unit =
        { spk, tahap, harga, fee, tgl, kirim, admin ->
            val deltaFee = fee - tahap.fee
            val stok = sumberStok.stockKode(tahap.kodeProduk).let { s -> s.firstOrNull { it.lokasi == (spk.lokasi ?: "TK") } ?: s.firstOrNull() }?.stok ?: 0.0
            val porsiStok = if (tahap.qty > 0) (stok / tahap.qty).coerceIn(0.0, 1.0) else 0.0
            val deltaStok = deltaFee * porsiStok
            ProductionJournalHelper.createTitipReceiveCorrectionJournal(db.jurnalHeadDao(), db.jurnalDetailDao(), db.connectedAccountDao(),
                spk.noSpk, now, deltaFee, deltaStok, deltaFee - deltaStok, userId, "koreksi tahap ${tahap.tanggal.orEmpty()}")
            ProductionJournalHelper.adjustStockCost(db.stockDao(), tahap.kodeProduk, spk.lokasi, deltaStok)
            db.productionResultDao().upsert(tahap.copy(harga = harga, fee = fee, tanggal = tgl, kirim = kirim, admin = admin, updatedAt = now, isSynced = 0))
            spkRepo.save(spk.copy(feeRekanan = spk.feeRekanan + deltaFee))
            muatRiwayat(spk.noSpk)
            pesan("Koreksi disimpan")
        }

    /** Cancels a received stage: the goods go back out of stock and the receipt journal is reversed. */
    val batalkanTerima: suspend (ProductionResultEntity) -> Unit = { tahap ->
        val spk = riwayatSpk.value!!
        val galat = ProductionJournalHelper.removeFinishedGoods(db.stockDao(), tahap.kodeProduk, spk.lokasi, tahap.qty,
            (tahap.hppBahan + tahap.fee) / tahap.qty)
        if (galat != null) pesan(galat, ToastLevel.Danger) else {
            ProductionJournalHelper.createTitipReceiveReversalJournal(db.jurnalHeadDao(), db.jurnalDetailDao(), db.connectedAccountDao(),
                spk.noSpk, now, tahap.hppBahan, tahap.fee, tahap.qty, userId, tahap.dp)
            db.productionResultDao().upsert(tahap.copy(isDeleted = 1, updatedAt = now, isSynced = 0))
            spkRepo.save(spk.copy(qtySelesai = (spk.qtySelesai - tahap.qty).coerceAtLeast(0.0), feeRekanan = spk.feeRekanan - tahap.fee))
            muatRiwayat(spk.noSpk)
            pesan("Penerimaan dibatalkan")
        }
    }

    suspend fun muatRiwayat(noSpk: String) {
        tahapList.value = sumberProduksi.hasilSpk(noSpk)
        loadData()
        riwayatSpk.value = daftar.value.firstOrNull { it.noSpk == noSpk }
    }

    suspend fun muatBayar(noSpk: String) {
        payments.value = sumberProduksi.bayarSpk(noSpk)
        loadData()
        bayarSpk.value = daftar.value.firstOrNull { it.noSpk == noSpk }
    }

    fun hasilBayar() = BayarRekananResult(hariIni, parseAngka(bJumlah.value), parseAngka(bPph.value), jenis = if (bDp.value) "DP" else "BAYAR",
        kodeAkun = bAkun.value.trim())

    /** A new payment to the partner, with its DP or payment journal; what is paid is summed again. */
    suspend fun bayarBaru(spk: ProductionOrderEntity, baru: BayarRekananResult) {
        if (baru.jumlah <= 0.0) { pesan("Isi jumlah bayar", ToastLevel.Warning); return }
        db.productionPaymentDao().upsert(ProductionPaymentEntity(UUID.randomUUID().toString(), spk.noSpk, baru.tgl, baru.jumlah, baru.pph23,
            jenis = baru.jenis, kodeAkunBayar = baru.kodeAkun, userId = session.userId, updatedAt = now))
        ProductionJournalHelper.seedAccounts(db.connectedAccountDao())
        val dibayar = db.productionPaymentDao().sumByNoSpk(spk.noSpk)
        if (baru.jenis == "DP") ProductionJournalHelper.createRekananDpJournal(db.jurnalHeadDao(), db.jurnalDetailDao(), db.connectedAccountDao(),
            spk.noSpk, now, baru.jumlah, baru.kodeAkun, userId = userId)
        else ProductionJournalHelper.createRekananPaymentJournal(db.jurnalHeadDao(), db.jurnalDetailDao(), db.connectedAccountDao(), spk.noSpk, now,
            baru.jumlah, baru.kodeAkun, sisaSetelahBayar = (spk.feeRekanan - dibayar - spk.klaimRekanan).coerceAtLeast(0.0), userId = userId, pph23 = baru.pph23)
        db.productionOrderDao().updateJasaDibayar(spk.noSpk, dibayar, now)
        bJumlah.value = ""; bPph.value = ""
        muatBayar(spk.noSpk)
        pesan("Pembayaran ${formatCurrency(baru.jumlah)} disimpan")
    }

    /** Closes a TITIP SPK: fabric left is charged to the goods, the fabric value at the partner offsets the fee. */
    suspend fun tutup() {
        val spk = segar(tutupItem.value) ?: return
        val sisa = sisaTutup.value ?: return
        val sisaJasa = sisaJasaSpk(spk)
        if (!bolehTutupSpk(sisaJasa, sisa.sisaNilaiSerah)) {
            pesan("Sisa jasa ${formatCurrency(sisaUtangSetelahKoreksiTutup(sisaJasa, sisa.sisaNilaiSerah))} belum dibayar", ToastLevel.Warning); return
        }
        val koreksi = sisa.sisaNilaiSerah.coerceAtMost(sisaJasa)
        ProductionJournalHelper.seedAccounts(db.connectedAccountDao())
        ProductionJournalHelper.createTitipCloseJournal(db.jurnalHeadDao(), db.jurnalDetailDao(), db.connectedAccountDao(), spk.noSpk, now,
            sisa.sisaHppKain, koreksi, userId)
        ProductionJournalHelper.adjustStockCost(db.stockDao(), spk.kodeProduk, spk.lokasi, sisa.sisaHppKain - koreksi)
        spkRepo.save(spk.copy(status = "COMPLETED", feeRekanan = spk.feeRekanan - koreksi))
        tutupItem.value = null; sisaTutup.value = null
        loadData()
        pesan("${labels.spk} ${spk.noSpk} ditutup")
    }

    /** Returns reject goods to the partner: the claim takes what is owed first, the rest becomes a receivable. */
    suspend fun retur() {
        val spk = segar(returItem.value) ?: return
        val hasil = sumberProduksi.hasilSpk(spk.noSpk)
        val klaim = hitungKlaimReturRekanan(parseAngka(rQty.value), spk.qtySelesai, hppKainTotal = hasil.sumOf { it.hppBahan },
            feeTotal = hasil.sumOf { it.fee })
        if (klaim.qtyRetur <= 0.0) { pesan("Qty retur tidak valid", ToastLevel.Warning); return }
        val (serap, _) = bagiKlaimRetur(klaim.nilaiKlaim, sisaJasaSpk(spk))
        val galat = ProductionJournalHelper.removeFinishedGoods(db.stockDao(), spk.kodeProduk, spk.lokasi, klaim.qtyRetur,
            klaim.hppKainPcs + klaim.feePcs)
        if (galat != null) { pesan(galat, ToastLevel.Danger); return }
        ProductionJournalHelper.seedAccounts(db.connectedAccountDao())
        ProductionJournalHelper.createRekananReturnJournal(db.jurnalHeadDao(), db.jurnalDetailDao(), db.connectedAccountDao(),
            "RT-${spk.noSpk}-${hasil.size}${now % 10000}", spk.noSpk, now, klaim.nilaiKlaim, serap, userId, rSebab.value.ifBlank { null })
        spkRepo.save(spk.copy(klaimRekanan = spk.klaimRekanan + serap))
        showReturDialog.value = false; returItem.value = null; rQty.value = ""; rSebab.value = ""
        loadData()
        pesan("Klaim ${formatCurrency(klaim.nilaiKlaim)} dicatat")
    }
}
