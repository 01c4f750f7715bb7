package snr.keikopos.feature.transaksi.retur

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.perbaruiSaldoCustomer
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.ReturDetailEntity
import snr.keikopos.db.entities.ReturHeadEntity
import snr.keikopos.feature.akuntansi.jurnal.AturanPpnJurnal
import snr.keikopos.feature.akuntansi.jurnal.BarisPenyesuaianStok
import snr.keikopos.feature.akuntansi.jurnal.idHarianBebas
import snr.keikopos.feature.akuntansi.jurnal.simpanJurnal
import snr.keikopos.feature.produksi.ProductionJournalHelper
import snr.keikopos.feature.shared.BarisNotaAsal
import snr.keikopos.feature.shared.qtyNotaUntukUnit
import snr.keikopos.feature.shared.toBarisNotaAsalBeli
import snr.keikopos.feature.shared.toBarisNotaAsalJual
import snr.keikopos.feature.shared.untukUnit
import snr.keikopos.feature.transaksi.awalanNomor
import snr.keikopos.feature.transaksi.pembelian.hutangSupplier
import snr.keikopos.global.formatDecimal
import snr.keikopos.shared.repository.versiSimpanOperator
import snr.keikopos.util.DateTimeUtils

/**
 * A sales (jenis JUAL) or purchase (BELI) return of part of an invoice: its lines, the refund, the
 * save with its stock, serial units, invoice set-off and journal, and the list with delete and restore.
 */
class ReturController(val jenis: String, private val scope: CoroutineScope, private val session: SessionManager = SessionManager.instance) {
    private val db get() = DatabaseHelper.getDatabase()
    private val jual get() = jenis == "JUAL"

    var noFaktur by mutableStateOf("")
    var baris by mutableStateOf(listOf<BarisNotaAsal>())
        private set
    /** What each line may still return: the invoice's quantity less that of the live returns. */
    var sisaQty by mutableStateOf(listOf<Double>())
        private set
    val qtyRetur = mutableStateListOf<String>()
    var metode by mutableStateOf("TUNAI")
    var tunai by mutableStateOf("")
    var nonTunai by mutableStateOf("")
    var bank by mutableStateOf("")
    var pesan by mutableStateOf<String?>(null)
    var daftar by mutableStateOf(listOf<ReturHeadEntity>())
        private set
    /** A purchase invoice's serial units still in stock, and those picked to go back, by line. */
    var unitFaktur by mutableStateOf(listOf<BarangUnitEntity>())
        private set
    var unitRetur by mutableStateOf(mapOf<Int, List<BarangUnitEntity>>())
        private set
    private var pihak = ""
    private var lokasi = ""
    private var faktur = ""

    val nominal: Double get() = baris.indices.sumOf { qty(it) * baris[it].harga }
    private fun qty(i: Int) = qtyRetur.getOrNull(i)?.replace(",", ".")?.toDoubleOrNull() ?: 0.0
    private fun angka(t: String) = t.filter { it.isDigit() || it == '.' }.toDoubleOrNull() ?: 0.0

    fun muat(): Job = scope.launch { daftar = db.returDao().selectRiwayat(jenis) }

    /** The invoice's lines, with what each may still return. */
    fun muatFaktur(): Job = scope.launch {
        val no = noFaktur.trim()
        val asal = if (jual) db.jualDao().selectHeadByNoTrx(no)?.takeIf { it.isDeleted == 0 }?.let {
            pihak = it.namaCustomer.ifBlank { it.customer }; lokasi = it.lokasi
            db.jualDao().selectDetailsByNoTrx(no).toBarisNotaAsalJual()
        } else db.beliDao().selectHeadByNoTrx(no)?.takeIf { it.isDeleted == 0 }?.let {
            pihak = it.namaSupplier ?: it.supplier.orEmpty(); lokasi = it.lokasi.orEmpty()
            db.beliDao().selectDetailsByNoTrx(no).toBarisNotaAsalBeli()
        }
        if (asal == null) { pesan = "Faktur $no tidak ditemukan"; baris = emptyList(); return@launch }
        faktur = no
        sisaQty = sisa(no, asal)
        unitFaktur = if (jual) emptyList() else db.barangUnitDao().selectByKodeList(asal.mapNotNull { it.kodeBarang })
            .filter { it.noTrxBeli == no && it.status == "TERSEDIA" && it.isDeleted == 0 }
        unitRetur = emptyMap()
        qtyRetur.clear(); qtyRetur.addAll(asal.map { "" })
        baris = asal
        pesan = null
    }

    /** What each invoice line may still return after its live returns and [juga]. */
    private suspend fun sisa(no: String, asal: List<BarisNotaAsal>, juga: List<ReturDetailEntity> = emptyList()): List<Double> {
        val diretur = db.returDao().selectDiretur(no, jenis) + juga
        return asal.map { b -> b.qty - diretur.filter { it.kodeBarang == b.kodeBarang && (it.unitId == b.unitId || !jual) }.sumOf { it.qty } }
    }

    /** The units going back, each to its invoice line ([untukUnit]), at most as many as the invoice holds; a line's qty becomes theirs. */
    fun pilihUnit(unit: List<BarangUnitEntity>) {
        unitRetur = unit.groupBy { baris.indexOf(baris.untukUnit(it)) }.filterKeys { it >= 0 }
            .mapValues { (_, l) -> l.take(baris.qtyNotaUntukUnit(l[0].id, l[0].kodeBarang, l[0].noTrxBeli).toInt()) }
        unitRetur.forEach { (i, l) -> qtyRetur[i] = formatDecimal(l.sumOf { it.stok }) }
    }

    /** Saves the return: at most what each line still holds, the refund split by [AturanPpnJurnal.debitRetur]. */
    fun simpan(): Job = scope.launch {
        val q = baris.indices.map { qty(it) }
        pesan = when {
            q.none { it > 0.0 } -> "Isi qty retur"
            q.indices.any { q[it] < 0.0 || q[it] > sisaQty[it] + 1e-9 } -> "Qty retur melebihi nota"
            q.indices.any { q[it] + 1e-9 < unitRetur[it].orEmpty().sumOf { u -> u.stok } } -> "Qty retur kurang dari unit dipilih"
            else -> null
        }
        if (pesan != null) return@launch
        val n = nominal
        val d = AturanPpnJurnal.debitRetur(n, angka(tunai), angka(nonTunai), metode)
        val versi = versiSimpanOperator(null)
        val prefix = awalanNomor(if (jual) "RJ" else "RB")
        val no = prefix + ((db.returDao().noTrxTerakhir(prefix)?.removePrefix(prefix)?.toIntOrNull() ?: 0) + 1).toString().padStart(4, '0')
        // Only as much as is left on the invoice is set off against it; the rest is refunded in cash.
        val sisa = if (jual) db.jualDao().selectHeadByNoTrx(faktur)?.sisaHutang else db.beliDao().selectHeadByNoTrx(faktur)?.sisaFaktur
        val potong = d.potongNota.coerceIn(0.0, (sisa ?: 0.0).coerceAtLeast(0.0))
        val head = ReturHeadEntity(no, jenis, DateTimeUtils.getCurrentDateTimeString(), faktur, pihak, lokasi.ifBlank { "TK" }, n, metode,
            d.tunai + d.potongNota - potong, d.nonTunai, bank.ifBlank { null }, faktur.takeIf { potong > 0.0 }, potong, session.userId, rowVersion = versi)
        // each picked unit goes back on its own line, the rest of its line's qty on one without a unit
        val detail = q.indices.filter { q[it] > 0.0 }.flatMap { i ->
            val u = unitRetur[i].orEmpty()
            (u.map { it.id to it.stok } + (baris[i].unitId to q[i] - u.sumOf { it.stok })).filter { it.second > 1e-9 }.mapIndexed { j, (unit, qty) ->
                ReturDetailEntity("$no-$i" + (if (j > 0) "-$j" else ""), no, baris[i].kodeBarang.orEmpty(), baris[i].namaBarang, qty, baris[i].harga, unit, versi)
            }
        }
        db.returDao().upsertHead(head)
        db.returDao().upsertDetails(detail)
        terapkan(head, detail, 1.0, versi)
        jurnal(head, detail, d)
        baris = emptyList(); noFaktur = ""; tunai = ""; nonTunai = ""; bank = ""
        daftar = db.returDao().selectRiwayat(jenis)
        pesan = "Retur $no tersimpan"
    }

    /** Deleting undoes the return (stock, units, invoice set-off, journal unposted); restoring applies it again, unless a line would pass what its invoice still holds. */
    fun hapus(h: ReturHeadEntity): Job = ubahStatus(h, 1)
    fun pulihkan(h: ReturHeadEntity): Job = ubahStatus(h, 0)

    private fun ubahStatus(h: ReturHeadEntity, isDeleted: Int): Job = scope.launch {
        // the stored row's status counts, not the list's copy, which a sync may have overtaken
        val s = db.returDao().selectRiwayat(jenis).firstOrNull { it.noTrx == h.noTrx }
        if (s == null || s.isDeleted == isDeleted) { daftar = db.returDao().selectRiwayat(jenis); return@launch }
        val detail = db.returDao().selectDetails(s.noTrx)
        val asal = if (jual) db.jualDao().selectDetailsByNoTrx(s.noFaktur).toBarisNotaAsalJual() else db.beliDao().selectDetailsByNoTrx(s.noFaktur).toBarisNotaAsalBeli()
        if (isDeleted == 0 && sisa(s.noFaktur, asal, detail).any { it < -1e-9 }) { pesan = "Qty retur melebihi nota"; return@launch }
        val versi = versiSimpanOperator(null)
        db.returDao().setDeleted(h.noTrx, isDeleted, versi)
        terapkan(s, detail, if (isDeleted == 1) -1.0 else 1.0, versi)
        db.jurnalHeadDao().selectByRefId(h.noTrx).forEach { db.jurnalHeadDao().upsertHead(it.copy(isPosted = 1 - isDeleted, syncStatus = 0, rowVersion = versi)) }
        daftar = db.returDao().selectRiwayat(jenis)
        pesan = null
    }

    /** Stock back in for a sales return (out for a purchase one), the units' status, and the set-off on the invoice and its party's balance; arah −1 undoes it. */
    private suspend fun terapkan(h: ReturHeadEntity, detail: List<ReturDetailEntity>, arah: Double, versi: Long) {
        val masuk = if (h.jenis == "JUAL") arah else -arah
        detail.forEach { d ->
            db.stockDao().pastikanBaris(d.kodeBarang, h.lokasi)
            db.stockDao().geserStok(d.kodeBarang, h.lokasi, masuk * d.qty, versi)
            d.unitId?.takeIf { it.isNotBlank() }?.let { db.barangUnitDao().setStatus(it, if (masuk > 0) "TERSEDIA" else "TERJUAL") }
        }
        if (h.potongNota <= 0.0) return
        // the invoice's customer balance or supplier debt falls with what is left on it
        if (h.jenis == "JUAL") {
            db.returDao().potongFakturJual(h.noFaktur, arah * h.potongNota, versi)
            perbaruiSaldoCustomer(db, db.jualDao().selectHeadByNoTrx(h.noFaktur)?.customer, versi)
        } else db.beliDao().selectHeadByNoTrx(h.noFaktur)?.let {
            db.beliDao().bayarFaktur(it.id, arah * h.potongNota, versi)
            hutangSupplier(it.supplier, -arah * h.potongNota, versi)
        }
    }

    /** The return's journal on the production journals' tables, its accounts from ConnectedAccount. */
    private suspend fun jurnal(h: ReturHeadEntity, detail: List<ReturDetailEntity>, d: AturanPpnJurnal.DebitReturBeli) {
        val ca = db.connectedAccountDao()
        suspend fun akun(fungsi: String, cadangan: String) = ProductionJournalHelper.getAkun(ca, fungsi, cadangan)
        val ket = "Retur ${if (jual) "Jual" else "Beli"} ${h.noTrx} (${h.noFaktur})"
        fun b(akun: String, debet: Double, kredit: Double) = BarisPenyesuaianStok(akun, debet, kredit, ket)
        val kas = akun("KAS", "1111011001")
        val bankAkun = akun(ProductionJournalHelper.FUNC_BANK, "1111021001")
        val persediaan = akun(ProductionJournalHelper.FUNC_BARANG_JADI, "1111031007")
        val baris = if (jual) {
            // The goods come back into stock at their cost, out of the cost of sales.
            val hpp = detail.sumOf { (db.stockDao().selectByKodeDanLokasi(it.kodeBarang, h.lokasi)?.hpp ?: 0.0) * it.qty }
            listOf(b(akun("RETUR_PENJUALAN", "4111011002"), h.nominal, 0.0), b(persediaan, hpp, 0.0),
                b(akun(ProductionJournalHelper.FUNC_HPP_PENJUALAN, "5511011001"), 0.0, hpp),
                b(kas, 0.0, h.tunai), b(bankAkun, 0.0, d.nonTunai), b(akun("PIUTANG_USAHA", "1111041001"), 0.0, h.potongNota))
        } else {
            val faktur = db.beliDao().selectHeadByNoTrx(h.noFaktur)
            val nilaiFaktur = db.beliDao().selectDetailsByNoTrx(h.noFaktur).toBarisNotaAsalBeli().sumOf { it.qty * it.harga }
            val bagian = if (nilaiFaktur > 0.0) h.nominal / nilaiFaktur else 0.0
            val r = AturanPpnJurnal.returBeli(h.nominal, (faktur?.dpp ?: 0.0) * bagian, (faktur?.ppn ?: 0.0) * bagian)
            listOf(b(kas, h.tunai, 0.0), b(bankAkun, d.nonTunai, 0.0), b(akun("HUTANG_USAHA", "2211011001"), h.potongNota, 0.0),
                b(akun(ProductionJournalHelper.FUNC_SELISIH, "5511011009"), r.biaya, 0.0),
                b(persediaan, 0.0, r.persediaan), b(akun("PPN_MASUKAN", "1111051001"), 0.0, r.ppn))
        }.filter { it.debet > 0.005 || it.kredit > 0.005 }
        val hari = h.tanggal.take(10)
        simpanJurnal(db, idHarianBebas(db, hari, "RETUR-$jenis"), hari, "RETUR-$jenis", ket, "Retur", h.noTrx, baris, session.userId.orEmpty())
    }
}
