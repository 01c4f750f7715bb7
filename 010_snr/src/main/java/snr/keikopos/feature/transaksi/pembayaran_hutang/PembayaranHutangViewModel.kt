package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.feature.transaksi.PembayaranViewModel
import snr.keikopos.feature.transaksi.penjualan.angka
import snr.keikopos.models.HutangModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.shared.saldo.hitungSaldoPihak
import snr.keikopos.util.DateTimeUtils

/** Debt payments to suppliers; each lowers the supplier's debt, a delete gives it back. */
class PembayaranHutangViewModel(scope: CoroutineScope) : PembayaranViewModel<HutangModel>(
    scope, "PH", { it.noTrx }, { it.tanggal }, { it.isDeleted }, { arrayOf(it.noTrx, it.supplier, it.namaSupplier, it.keterangan, it.noBG) },
) {
    private val dao get() = db.hutangDao()
    var supplier by mutableStateOf<SupplierModel?>(null)
    var showCariSupplier by mutableStateOf(false)

    override suspend fun muat() = dao.selectRiwayat()

    fun pilihSupplier(s: SupplierModel) { supplier = s; showCariSupplier = false }

    /** A payment up to the supplier's debt. */
    fun simpan() = tulis("Pembayaran hutang tersimpan") { versi ->
        val s = supplier ?: return@tulis "Pilih supplier"
        val j = angka(jumlah).takeIf { it > 0 } ?: return@tulis "Jumlah harus lebih dari 0"
        if (j > (s.saldo ?: 0.0)) return@tulis "Jumlah melebihi saldo hutang"
        dao.upsert(HutangModel(UUID.randomUUID().toString(), nomorBaru(), DateTimeUtils.getCurrentDateTimeString(), s.kode, s.nama, null, j, tunai(j),
            j - tunai(j), bankBG.ifBlank { null }, metodeBayar, noBG.ifBlank { null }, keterangan.ifBlank { null }, session.userId,
            tglBG = tglBG.ifBlank { null }, jatuhTempoBG = jatuhTempoBG.ifBlank { null }, rowVersion = versi))
        supplier = bayarSupplier(s.kode, j, versi)
        kosongkan()
        null
    }

    fun hapus(h: HutangModel) = tulis("Pembayaran ${h.noTrx} dihapus") { dao.setDeleted(h.id, true, it); bayarSupplier(h.supplier, -(h.bayar ?: 0.0), it); null }
    fun pulihkan(h: HutangModel) = tulis("Pembayaran ${h.noTrx} dipulihkan") { dao.setDeleted(h.id, false, it); bayarSupplier(h.supplier, h.bayar ?: 0.0, it); null }

    /** Adds [j] to what the supplier has been paid; its balance follows. */
    private suspend fun bayarSupplier(kode: String?, j: Double, versi: Long): SupplierModel? {
        val sd = db.supplierDao()
        val s = sd.selectByKode(kode ?: return null) ?: return null
        val bayar = (s.bayar ?: 0.0) + j
        return s.copy(bayar = bayar, saldo = hitungSaldoPihak(s.saldoAwal, s.kurangBayar, bayar), isSynced = 0, rowVersion = versi).also { sd.upsert(it) }
    }
}
