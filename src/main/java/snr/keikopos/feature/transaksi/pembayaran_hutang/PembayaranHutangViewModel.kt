package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.feature.transaksi.PembayaranViewModel
import snr.keikopos.feature.transaksi.penjualan.angka
import snr.keikopos.feature.shared.petaFakturHutang
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel
import snr.sollero.feature.shared.FakturPilihan
import snr.keikopos.models.SupplierModel
import snr.keikopos.shared.saldo.hitungSaldoPihak
import snr.keikopos.util.DateTimeUtils

/**
 * Debt payments to suppliers. A payment on a purchase invoice lowers what is left on it
 * (sisaFaktur); one without an invoice lowers the supplier's debt. A delete gives it back.
 */
class PembayaranHutangViewModel(scope: CoroutineScope) : PembayaranViewModel<HutangModel>(
    scope, "PH", { it.noTrx }, { it.tanggal }, { it.isDeleted }, { arrayOf(it.noTrx, it.supplier, it.namaSupplier, it.keterangan, it.noBG) },
) {
    private val dao get() = db.hutangDao()
    var supplier by mutableStateOf<SupplierModel?>(null)
    var showCariSupplier by mutableStateOf(false)
    var faktur by mutableStateOf<FakturPilihan?>(null)
    var beli by mutableStateOf(listOf<BeliHeadModel>())

    /** The purchase invoice of each payment, for the settlement grid. */
    val nota: Map<String, BeliHeadModel> get() = petaFakturHutang(semua, beli)

    /** The supplier's purchases with something left to pay. */
    val fakturTerbuka: List<FakturPilihan>
        get() = beli.filter { it.supplier == supplier?.kode && (it.sisaFaktur ?: 0.0) > 0 }
            .map { FakturPilihan(it.id, it.noTrx.orEmpty(), it.tanggal, it.jTempo, it.namaSupplier, it.total ?: 0.0, it.sisaFaktur ?: 0.0) }

    override suspend fun muat(): List<HutangModel> {
        beli = db.beliDao().selectRiwayat()
        return dao.selectRiwayat()
    }

    fun pilihSupplier(s: SupplierModel) { supplier = s; faktur = null; showCariSupplier = false }

    /** A payment up to what is left on its invoice, or (no invoice) up to the supplier's debt. */
    fun simpan() = tulis("Pembayaran hutang tersimpan") { versi ->
        val s = supplier ?: return@tulis "Pilih supplier"
        val j = angka(jumlah).takeIf { it > 0 } ?: return@tulis "Jumlah harus lebih dari 0"
        val f = faktur
        if (j > (f?.sisa ?: s.saldo ?: 0.0)) return@tulis if (f != null) "Jumlah melebihi sisa faktur" else "Jumlah melebihi saldo hutang"
        dao.upsert(HutangModel(UUID.randomUUID().toString(), nomorBaru(), DateTimeUtils.getCurrentDateTimeString(), s.kode, s.nama, f?.id, j, tunai(j),
            j - tunai(j), bankBG.ifBlank { null }, metodeBayar, noBG.ifBlank { null }, keterangan.ifBlank { null }, session.userId,
            tglBG = tglBG.ifBlank { null }, jatuhTempoBG = jatuhTempoBG.ifBlank { null }, rowVersion = versi))
        if (f != null) db.beliDao().bayarFaktur(f.id, j, versi)
        supplier = bayarSupplier(s.kode, j, versi)
        faktur = null
        kosongkan()
        null
    }

    fun hapus(h: HutangModel) = tulis("Pembayaran ${h.noTrx} dihapus") { dao.setDeleted(h.id, true, it); bayar(h, -(h.bayar ?: 0.0), it); null }
    fun pulihkan(h: HutangModel) = tulis("Pembayaran ${h.noTrx} dipulihkan") { dao.setDeleted(h.id, false, it); bayar(h, h.bayar ?: 0.0, it); null }

    private suspend fun bayar(h: HutangModel, j: Double, versi: Long) {
        if (h.beliId != null) db.beliDao().bayarFaktur(h.beliId, j, versi)
        bayarSupplier(h.supplier, j, versi)
    }

    /** Adds [j] to what the supplier has been paid; its balance follows. */
    private suspend fun bayarSupplier(kode: String?, j: Double, versi: Long): SupplierModel? {
        val sd = db.supplierDao()
        val s = sd.selectByKode(kode ?: return null) ?: return null
        val bayar = (s.bayar ?: 0.0) + j
        return s.copy(bayar = bayar, saldo = hitungSaldoPihak(s.saldoAwal, s.kurangBayar, bayar), isSynced = 0, rowVersion = versi).also { sd.upsert(it) }
    }
}
