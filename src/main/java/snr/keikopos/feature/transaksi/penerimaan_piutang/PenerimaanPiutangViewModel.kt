package snr.keikopos.feature.transaksi.penerimaan_piutang

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.dao.perbaruiSaldoCustomer
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.feature.shared.petaFakturPiutang
import snr.keikopos.feature.transaksi.PembayaranViewModel
import snr.keikopos.feature.transaksi.penjualan.angka
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.PiutangModel
import snr.keikopos.shared.saldo.hitungSaldoPihak
import snr.keikopos.util.DateTimeUtils
import snr.sollero.feature.shared.FakturPilihan
import snr.sollero.feature.transaksi.penerimaan_piutang.PenerimaanPiutangState

/**
 * Receipts from customers. A receipt on a sale invoice lowers what is left on it (sisaHutang), and
 * so the customer's balance; one without an invoice lowers the customer's balance. A delete gives it back.
 */
class PenerimaanPiutangViewModel(scope: CoroutineScope) : PembayaranViewModel<PiutangModel>(
    scope, "PP", { it.noTrx }, { it.tanggal }, { it.isDeleted }, { arrayOf(it.noTrx, it.customer, it.namaCustomer, it.keterangan, it.noBG) },
) {
    private val dao get() = db.piutangDao()
    val state = PenerimaanPiutangState()
    var faktur by mutableStateOf<FakturPilihan?>(null)
    var jual by mutableStateOf(listOf<JualHeadEntity>())

    /** The sale invoice of each receipt, for the settlement grid. */
    val nota: Map<String, JualHeadModel>
        get() = petaFakturPiutang(semua, jual.map { JualHeadModel(it.id, it.noTrx, it.tanggal, it.grandTotal, it.sisaHutang, it.jTempo) })

    /** The customer's sales with something left to pay. */
    val fakturTerbuka: List<FakturPilihan>
        get() = jual.filter { it.isDeleted == 0 && it.sisaHutang > 0 && it.customer == state.selectedCustomer?.kode }
            .map { FakturPilihan(it.id, it.noTrx, it.tanggal, it.jTempo, it.namaCustomer, it.grandTotal, it.sisaHutang) }

    override suspend fun muat(): List<PiutangModel> {
        jual = db.jualDao().selectRiwayat(1)
        return dao.selectRiwayat()
    }

    fun pilihCustomer(c: CustomerModel) { state.selectedCustomer = c; faktur = null }

    /** A receipt up to what is left on its invoice. */
    fun saveTransaction() = tulis("Penerimaan piutang tersimpan") { versi ->
        val c = state.selectedCustomer ?: return@tulis "Pilih customer"
        val j = angka(jumlah).takeIf { it > 0 } ?: return@tulis "Jumlah harus lebih dari 0"
        val f = faktur
        if (f != null && j > f.sisa) return@tulis "Jumlah melebihi sisa faktur"
        dao.upsert(PiutangModel(UUID.randomUUID().toString(), nomorBaru(), DateTimeUtils.getCurrentDateTimeString(), c.kode, c.nama, f?.id, j, tunai(j),
            j - tunai(j), bankBG.ifBlank { null }, metodeBayar, noBG.ifBlank { null }, keterangan.ifBlank { null }, session.userId,
            tglBG = tglBG.ifBlank { null }, jatuhTempoBG = jatuhTempoBG.ifBlank { null }, rowVersion = versi))
        terima(f?.id, c.kode, j, versi)
        faktur = null
        kosongkan()
        null
    }

    fun hapus(p: PiutangModel) = tulis("Penerimaan ${p.noTrx} dihapus") { dao.setDeleted(p.id, true, it); terima(p.jualId, p.customer, -(p.bayar ?: 0.0), it); null }
    fun pulihkan(p: PiutangModel) = tulis("Penerimaan ${p.noTrx} dipulihkan") { dao.setDeleted(p.id, false, it); terima(p.jualId, p.customer, p.bayar ?: 0.0, it); null }

    /** Takes [j] off the invoice's remainder (the customer's balance counted again), or (no invoice) adds it to what the customer has paid. */
    private suspend fun terima(jualId: String?, customer: String?, j: Double, versi: Long) {
        if (jualId != null) {
            val jd = db.jualDao()
            val h = jual.firstOrNull { it.id == jualId }?.let { jd.selectHeadByNoTrx(it.noTrx) } ?: return
            jd.upsertHead(h.copy(sisaHutang = h.sisaHutang - j, isSynced = 0, rowVersion = versi))
            perbaruiSaldoCustomer(db, h.customer, versi)
        } else {
            val cd = db.customerDao()
            val c = cd.selectByKode(customer ?: return) ?: return
            val bayar = (c.bayar ?: 0.0) + j
            cd.upsert(c.copy(bayar = bayar, saldo = hitungSaldoPihak(c.saldoAwal, c.kurangBayar, bayar), isSynced = 0, rowVersion = versi))
        }
    }
}
