/*
 * Validates and saves one back-office sales note, either new or an edit of an existing one, and
 * returns either the saved head with a null message or a null head with a rejection message. All
 * guards run first: transaction-number reuse, the mandatory sales order, and controlled-drug
 * patient data. Only after the guards and the credit check does anything get written. Detail lines
 * and totals are computed from the request, and a block of row versions is reserved so that each
 * written row takes the next number. Writes then follow a fixed order: reverse the old detail
 * effects, upsert the head, upsert the details, apply the new effects, mark the source order,
 * write the giro and the SIPNAP rows, and refresh customer point and balance figures.
 */
package snr.keikopos.server.backoffice

import kotlin.math.max
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.upsertJualDetailsWithTriggers
import snr.keikopos.db.entities.BilyetGiroEntity
import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.db.entities.SipnapRecordEntity
import snr.keikopos.db.maintenance.versiBlok
import snr.keikopos.server.RegistryService
import snr.keikopos.shared.LimitPiutang
import snr.keikopos.shared.hpp.MetodeHpp
import snr.keikopos.shared.hpp.hppTerpakai
import snr.keikopos.shared.pajak.PpnNilai
import snr.keikopos.shared.pajak.pisahPpn
import snr.keikopos.shared.penjualan.MetodeBayarNota
import snr.keikopos.shared.penjualan.hitungChargeKartu
import snr.keikopos.shared.penjualan.akunBankNota
import snr.keikopos.shared.point.pointDidapatNota
import snr.keikopos.shared.point.PointPelanggan
import snr.keikopos.shared.repository.IntegritasNota

/** Simpan nota penjualan BO; kembalikan head tersimpan, atau pesan galat bila ditolak. */
internal suspend fun boSimpanResult(
    req: BoPenjualanSimpanRequest, db: KeikoDatabase,
    setelan: Map<String, String>, perusahaan: PerusahaanEntity?,
    ppnRate: Double, tipePpn: String, metodeKunci: String, email: String, metodeHpp: MetodeHpp,
): Pair<JualHeadEntity?, String?> {
    val editLama = req.editNoTrx
    val noOrder = req.sourceNoOrder

    // (1) integritas nomor transaksi (tolak konflik lintas-hari)
    if (editLama == null) {
        val existing = db.jualDao().selectHeadByNoTrx(req.noTrx)
        // A stored note with the same number is rejected only when bedaHari reports the stored and
        // requested dates as different; otherwise saving proceeds.
        if (existing != null && IntegritasNota.bedaHari(existing.tanggal, req.tanggal)) {
            return null to "Nomor transaksi ${req.noTrx} sudah terpakai di tanggal lain"
        }
    }
    // (2) guard wajib Sales Order
    val wajibSO = setelan["penjualan.wajibSalesOrder"] == "1" || setelan["wajibSalesOrder"] == "true"
    // Either setting key switches the rule on: "1" under the penjualan key or "true" under the
    // plain key.
    if (editLama == null && wajibSO && noOrder.isNullOrBlank()) {
        return null to "Transaksi wajib melalui Sales Order!"
    }
    if (editLama == null && !noOrder.isNullOrBlank()) {
        val so = db.jualOrderHeadDao().selectByNoOrder(noOrder)
        // The source order must exist, must not be deleted and must still be OPEN; this stops one
        // order from being turned into two notes.
        if (so == null || so.isDeleted == 1 || so.status != "OPEN") {
            return null to "Sales Order ${req.sourceNoOrder} tidak tersedia / sudah diproses"
        }
    }
    // (3) SIPNAP guard — data pasien & dokter wajib lengkap bila ada kategori terkanal
    val terkanal = req.items.mapNotNull { it.kodeBarang }.distinct()
        .mapNotNull { k -> db.barangFarmasiDao().selectByBarang(k)?.let { k to it.kategoriObat } }
        .filter { it.second == "NARKOTIKA" || it.second == "PSIKOTROPIKA" }
    if (terkanal.isNotEmpty()) {
        val s = req.sipnap
        // A missing SIPNAP block fails at once; otherwise the NIK must be exactly sixteen digits
        // and every other field must be non-blank.
        val sipnapLengkap = s != null &&
            !s.namaPasien.isNullOrBlank() && s.nikPasien.matches(Regex("^\\d{16}$")) &&
            !s.alamatPasien.isNullOrBlank() && !s.namaDokter.isNullOrBlank() &&
            !s.noSipDokter.isNullOrBlank() && !s.asalResep.isNullOrBlank()
        if (!sipnapLengkap) return null to "Ada obat terkontrol (Narkotika/Psikotropika) — data SIPNAP wajib lengkap"
    }

    // (4) hitung total
    val tanggal = req.tanggal ?: boSekarang()
    val now = System.currentTimeMillis()
    // One version number is reserved for each detail, one for the head, two more for the
    // order mark and giro, and one per SIPNAP row below, each of which takes ver++.
    var ver = versiBlok(db, 1 + req.items.size + 2 + terkanal.size)
    val detail = req.items.mapIndexed { idx, it ->
        val konv = (it.konversi ?: 1.0).let { k -> if (k > 0) k else 1.0 }
        val unitQty = it.unitQty ?: it.qty ?: 1.0
        // Quantity is stored in base units. For example, unitQty 2 with konversi 10 gives qty 20,
        // and unit price 5000 gives a per-base-unit harga of 500.
        val qty = unitQty * konv
        val hargaUnit = it.unitHarga ?: it.harga ?: 0.0
        val harga = boRound2(hargaUnit / konv)
        // The discount is per unit, so with discount 100 and unitQty 2, disc is 200 and subTotal
        // is 5000*2-200 = 9800.
        val disc = boRound2(it.discount * unitQty)
        val subTotal = boRound2(hargaUnit * unitQty - disc)
        // A blank location becomes "TK", and the stock lookup falls back to the TK row when the
        // requested location has none.
        val lokasi = it.lokasi?.trim().orEmpty().ifBlank { "TK" }
        val stock = db.stockDao().selectByKodeDanLokasi(it.kodeBarang, lokasi)
            ?: db.stockDao().selectByKodeDanLokasi(it.kodeBarang, "TK")
        val barang = db.barangDao().selectByKode(it.kodeBarang)
        // The cost is picked by the HPP method from the item cost, the stock cost and the last
        // stock cost; the detail's total field holds cost times quantity, not the sale amount.
        val hpp = hppTerpakai(metodeHpp, nBo(barang?.hpp), stock?.hpp, stock?.lastHpp)
        JualDetailEntity(
            id = it.id ?: "JD-${req.noTrx}-$idx", noTrx = req.noTrx, urutan = idx,
            tanggal = tanggal, jam = null, kodeBarang = it.kodeBarang,
            namaBarang = it.namaBarang ?: barang?.nama, hpp = hpp, harga = harga, discount = it.discount,
            qty = qty, satuan = it.satuan ?: barang?.satuan, total = boRound2(hpp * qty), subTotal = subTotal,
            subDiscount = disc, bkp = it.bkp ?: barang?.bkp, pointEnabled = it.pointEnabled ?: 1,
            satuan2 = it.satuan2 ?: barang?.satuan,
            konversi = konv, lokasi = lokasi,
            varianId = it.varianId, noBatch = it.noBatch, tglExpired = it.tglExpired,
            unitId = it.unitId,
            rowVersion = ver++, isDeleted = 0, isSynced = 0,
        )
    }
    val subtotal = boRound2(detail.sumOf { nBo(it.subTotal) })
    val discItem = boRound2(detail.sumOf { nBo(it.subDiscount) })
    val discFaktur = req.discAkhir
    // The invoice-level discount is taken off once, after the line subtotals are summed.
    val total = boRound2(subtotal - discFaktur)
    val pkp = perusahaan?.pkp ?: 0
    val ppnAktif = pkp == 1 && ppnRate > 0.0
    val dasarBkp = boRound2(detail.filter { it.bkp == 1 }.sumOf { nBo(it.subTotal) })
    // The PPN base covers only lines with bkp 1, minus the whole invoice discount, floored at
    // zero.
    val dasarPpn = max(0.0, dasarBkp - discFaktur)
    // With PPN off, the whole total is recorded as DPP with zero tax.
    val ppn: PpnNilai = if (ppnAktif) pisahPpn(dasarPpn, tipePpn, ppnRate) else PpnNilai(dpp = total, ppn = 0.0)
    // Only EXCLUDED adds the tax on top; any other type treats the tax as already inside the
    // total.
    val totalSebelumCharge = if (ppnAktif && tipePpn.equals("EXCLUDED", true)) total + ppn.ppn else total
    // The card charge is applied only for methods that use the card panel, and it is calculated on
    // the amount after tax.
    val charge = if (MetodeBayarNota.pakaiPanelKartu(metodeKunci)) hitungChargeKartu(totalSebelumCharge, req.chargePersen) else 0.0
    val totalSetelahCharge = totalSebelumCharge + charge
    val bayarInput = boRound2(req.cashInput + req.cardInput + req.pointInput)
    // Example: a grand total of 100000 with cash 50000 and card 30000 gives kembalian -20000,
    // which becomes a sisaHutang of 20000 and a cashDB of 70000.
    val kembalian = boRound2(bayarInput - totalSetelahCharge)
    val sisaHutang = max(0.0, boRound2(-kembalian))
    // Cash is stored as whatever card and point do not cover, not as the cash typed in.
    val cashDB = max(0.0, boRound2(totalSetelahCharge - req.cardInput - req.pointInput))
    if (sisaHutang > 0.0) {
        val pel = db.customerDao().selectByKode(req.kodeCustomer)
        // The walk-in customer, code "000" or name UMUM, may never leave an unpaid amount.
        if (req.kodeCustomer == "000" || req.namaCustomer.equals("UMUM", ignoreCase = true)) {
            return null to "Pelanggan UMUM tidak boleh berhutang (Kurang Bayar)!"
        }
        // The credit limit is checked only for new notes and only for customers found in the
        // database.
        if (editLama == null && pel != null && LimitPiutang.melebihi(nBo(pel.limitPiutang), nBo(pel.saldo), sisaHutang))
            return null to "Limit piutang ${pel.nama} terlampaui (saldo ${nBo(pel.saldo)} + kurang $sisaHutang > limit ${nBo(pel.limitPiutang)})"
    }
    val noTrx = editLama ?: req.noTrx

    // edit nota: kembalikan efek varian/unit/batch detail lama sebelum detail baru ditulis
    val detailLama = if (editLama != null) db.jualDao().selectDetailsByNoTrx(noTrx) else emptyList()
    // The old lines' variant, unit and batch effects are undone before anything new is written, so
    // an edit does not count them twice.
    if (detailLama.isNotEmpty()) {
        kembalikanEfekVarianUnitBatch(db, detailLama)
    }

    // No points are awarded for the walk-in customer, an unknown customer or a customer whose
    // points have expired. Otherwise the base is the subtotal of point-enabled lines minus the
    // invoice discount, floored at zero, and nothing is awarded when the conversion setting is
    // missing or zero.
    val pointGet = run {
        val pel = db.customerDao().selectByKode(req.kodeCustomer)
        if (pel == null || req.kodeCustomer == "000" || req.namaCustomer.equals("UMUM", true) ||
            PointPelanggan.pointKedaluwarsa(pel.pointExpired, boHariIni())) 0.0
        else {
            val konv = setelan["point.konversi"]?.toDoubleOrNull() ?: 0.0
            if (konv > 0.0) pointDidapatNota(detail.filter { (it.pointEnabled ?: 1) == 1 }.sumOf { nBo(it.subTotal) }
                .let { max(0.0, it - discFaktur) }, konv, req.pointInput)
            else 0.0
        }
    }
    // An edit keeps the stored id, date and due date of the original head, while a new note gets a
    // fresh id and no due date. The adminBank field carries the point payment.
    val head = JualHeadEntity(
        id = if (editLama == null) uuidNota() else (db.jualDao().selectHeadByNoTrx(editLama)?.id ?: uuidNota()), noTrx = noTrx,
        tanggal = if (editLama == null) tanggal else (db.jualDao().selectHeadByNoTrx(editLama)?.tanggal ?: tanggal),
        jTempo = editLama?.let { db.jualDao().selectHeadByNoTrx(it)?.jTempo },
        rfNo = noOrder, customer = req.kodeCustomer, namaCustomer = req.namaCustomer,
        total = total, discItem = discItem, discFaktur = discFaktur,
        charge = charge, grandTotal = totalSetelahCharge, bayar = bayarInput,
        sisaHutang = sisaHutang, sisa = sisaHutang, lunas = if (sisaHutang <= 0.0) 1 else 0,
        cash = cashDB, card = req.cardInput, bank = akunBankNota(metodeKunci, req.selectedBank, req.cardInput), adminBank = req.pointInput,
        point = pointGet, kembalian = max(0.0, kembalian),
        dpp = ppn.dpp, ppnPersen = if (ppnAktif) ppnRate else 0.0, ppn = ppn.ppn, tipePpn = tipePpn,
        noBgCek = req.noBG?.takeIf { it.isNotBlank() },
        tglBgCek = req.tglBG?.takeIf { it.isNotBlank() },
        jthTempoBg = req.jatuhTempoBG?.takeIf { it.isNotBlank() },
        bankBgCek = req.bankBG?.takeIf { it.isNotBlank() },
        metodeBayar = MetodeBayarNota.bolehDisimpan(metodeKunci, req.cardInput), kasir = req.userId,
        isDeleted = 0, rowVersion = ver++, isSynced = RegistryService.isSyncedMasukHost(email))
    // The customer of the sale before this edit, read before the head is overwritten.
    val customerLama = editLama?.let { db.jualDao().selectHeadByNoTrx(it)?.customer }
    // The head is written before the details, and the customer refresh at the end reads both.
    db.jualDao().upsertHead(head)
    // detail jual baru + efek stok terhadap detail lama
    upsertJualDetailsWithTriggers(
        detail, detailLama, db.jualDao(), db.stockDao(),
        db.barangDao(), db.barangUnitDao(),
    )
    // terapkan efek varian/unit/batch untuk detail baru
    terapkanEfekVarianUnitBatch(db, detail)
    // tandai Sales Order sumber sebagai TERKIRIM
    if (editLama == null && !noOrder.isNullOrBlank()) {
        val markTanggal = boSekarang()
        // A version number is used only when a sales order is actually marked.
        val markVersi = ver++
        val updated = db.jualOrderHeadDao().markTerkirim(noOrder, noTrx, markTanggal, markVersi)
        // Exactly one order row must change, or the call reports failure. By then the head and
        // details have already been written.
        if (updated != 1) {
            return null to "Gagal menandai Sales Order ${req.sourceNoOrder} sebagai TERKIRIM"
        }
    }
    // bilyet giro (penjualan nota)
    if (metodeKunci == "bg" && !req.noBG.isNullOrBlank()) {
        // One giro id per note, so resaving the note replaces its giro rather than adding one.
        val bgId = "BG-$noTrx"
        // The giro nominal is the card input amount, and its status starts as BEREDAR.
        val bgVersi = ver++
        db.bilyetGiroDao().upsert(BilyetGiroEntity(
            id = bgId, noBg = req.noBG!!,
            tanggalBg = req.tglBG.orEmpty(), jatuhTempo = req.jatuhTempoBG.orEmpty(),
            nominal = req.cardInput, namaBank = req.bankBG.orEmpty(), namaPihak = req.namaCustomer,
            status = "BEREDAR", jenis = "MASUK", dari = "PENJUALAN", referensi = noTrx,
            kasir = req.userId, rowVersion = bgVersi, isSynced = RegistryService.isSyncedMasukHost(email)))
    }
    // bridge SIPNAP: satu baris per barang terkanal, dgn snapshot data item
    val sipnap = req.sipnap
    // SIPNAP rows are written only when patient data was supplied. Their ids use req.noTrx, while
    // jualNoTrx uses the stored number.
    if (terkanal.isNotEmpty() && sipnap != null) {
        terkanal.forEach { (kode, kategori) ->
            val it = detail.find { d -> d.kodeBarang == kode }
            val spnVersi = ver++
            db.sipnapDao().upsert(SipnapRecordEntity(
                id = "SPN-${req.noTrx}-${kode}", jualNoTrx = noTrx, tanggal = tanggal,
                kodeBarang = kode, namaBarang = it?.namaBarang, kategori = kategori,
                noBatch = it?.noBatch, expiredDate = it?.tglExpired, qty = it?.qty, satuan = it?.satuan,
                harga = it?.harga, total = it?.subTotal, namaPasien = sipnap.namaPasien,
                nikPasien = sipnap.nikPasien, alamatPasien = sipnap.alamatPasien,
                namaDokter = sipnap.namaDokter, noSipDokter = sipnap.noSipDokter, asalResep = sipnap.asalResep,
                versi = spnVersi, syncedMasukHost = RegistryService.isSyncedMasukHost(email)))
        }
    }
    // perbarui point & saldo kurang bayar customer
    perbaruiPointDanSaldoCustomer(db, email, req.kodeCustomer)
    // edit memindahkan customer → sinkronkan juga customer LAMA-nya (saldo/point turun)
    customerLama
        ?.takeIf { it != req.kodeCustomer }
        ?.let { perbaruiPointDanSaldoCustomer(db, email, it) }
    // Reaching this point means every write ran, so the head is returned with no message.
    return head to null
}
