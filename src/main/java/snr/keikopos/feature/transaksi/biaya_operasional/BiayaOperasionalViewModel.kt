package snr.keikopos.feature.transaksi.biaya_operasional

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.feature.transaksi.RiwayatViewModel
import snr.keikopos.feature.transaksi.penjualan.angka
import snr.keikopos.models.BiayaModel
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.util.DateTimeUtils

/** Operating costs: each paid out under an expense of the Biaya master. */
class BiayaOperasionalViewModel(scope: CoroutineScope) : RiwayatViewModel<BiayaOperasionalModel>(
    scope, "BO", { it.noTrx }, { it.tanggal }, { it.isDeleted }, { arrayOf(it.noTrx, it.kodeBiaya, it.namaBiaya, it.keterangan) },
) {
    private val dao get() = db.biayaOperasionalDao()
    var biaya by mutableStateOf<BiayaModel?>(null)
    var showCariBiaya by mutableStateOf(false)

    override suspend fun muat() = dao.selectRiwayat()

    fun simpan() = tulis("Biaya tersimpan") { versi ->
        val b = biaya ?: return@tulis "Pilih jenis biaya"
        val j = angka(jumlah).takeIf { it > 0 } ?: return@tulis "Jumlah harus lebih dari 0"
        dao.upsert(BiayaOperasionalModel(UUID.randomUUID().toString(), nomorBaru(), DateTimeUtils.getCurrentDateTimeString(), b.kode, b.nama, j,
            keterangan.ifBlank { null }, session.userId, session.lokasi, rowVersion = versi))
        biaya = null; jumlah = ""; keterangan = ""
        null
    }

    fun hapus(b: BiayaOperasionalModel) = tulis("Biaya ${b.noTrx} dihapus") { dao.setDeleted(b.id, true, it); null }
    fun pulihkan(b: BiayaOperasionalModel) = tulis("Biaya ${b.noTrx} dipulihkan") { dao.setDeleted(b.id, false, it); null }
}
