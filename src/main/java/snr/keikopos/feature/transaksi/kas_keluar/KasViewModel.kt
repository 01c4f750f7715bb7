/*
 * Records cash-in or cash-out entries against an account, with one instance per direction. isMasuk
 * picks both the KM or KK number prefix given to RiwayatViewModel and the MASUK or KELUAR jenis
 * that rows are stored with and loaded by. simpan, hapus and pulihkan all run through tulis: their
 * lambda returns a rejection text, or null once the write is done.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.entities.KasEntity
import snr.keikopos.feature.transaksi.RiwayatViewModel
import snr.keikopos.feature.transaksi.kas_keluar.ui2.KasTrxUiModel
import snr.keikopos.feature.transaksi.penjualan.angka
import snr.keikopos.util.DateTimeUtils

/** Cash in (isMasuk) or cash out against an account. */
class KasViewModel(scope: CoroutineScope, private val isMasuk: Boolean) : RiwayatViewModel<KasTrxUiModel>(
    scope, if (isMasuk) "KM" else "KK", { it.noTrx }, { it.tanggal }, { it.isDeleted }, { arrayOf(it.noTrx, it.kodeAkun, it.keterangan) },
) {
    private val dao get() = db.kasDao()
    private val jenis = if (isMasuk) "MASUK" else "KELUAR"
    var kodeAkun by mutableStateOf("")
    var namaAkun by mutableStateOf("")

    // The stored integer flag becomes a Boolean: 1 means deleted, and any other value means live.
    override suspend fun muat() = dao.selectRiwayat(jenis).map {
        KasTrxUiModel(it.id, it.noTrx, it.tanggal, it.kodeAkun, it.jumlah, it.keterangan, it.userId, it.lokasi, it.isDeleted == 1)
    }

    fun simpan() = tulis("Kas tersimpan") { versi ->
        if (kodeAkun.isBlank()) return@tulis "Pilih akun"
        // A parsed amount of zero or below is rejected before anything is written.
        val j = angka(jumlah).takeIf { it > 0 } ?: return@tulis "Jumlah harus lebih dari 0"
        // Each save gets a fresh random id and a number from nomorBaru. A blank keterangan is
        // stored as null.
        dao.upsert(KasEntity(UUID.randomUUID().toString(), nomorBaru(), DateTimeUtils.getCurrentDateTimeString(), jenis, kodeAkun.trim(), j,
            keterangan.ifBlank { null }, session.userId, session.lokasi, rowVersion = versi))
        // Inputs are cleared only after the upsert. An early return leaves them in place for
        // correction.
        kodeAkun = ""; namaAkun = ""; jumlah = ""; keterangan = ""
        null
    }

    // Deletion only sets the flag to 1 and keeps the row; pulihkan sets it back to 0.
    fun hapus(k: KasTrxUiModel) = tulis("Kas ${k.noTrx} dihapus") { dao.setDeleted(k.id, 1, it); null }
    fun pulihkan(k: KasTrxUiModel) = tulis("Kas ${k.noTrx} dipulihkan") { dao.setDeleted(k.id, 0, it); null }
}
