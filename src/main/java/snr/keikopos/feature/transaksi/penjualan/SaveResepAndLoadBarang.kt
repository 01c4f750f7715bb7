/*
 * Saves a prescription header and its detail rows to the local database, then resolves each
 * detail's item and adds all found items to the sales cart in one batch. The save and the cart
 * loading are independent, so a database failure still lets the cart load, while a failed lookup
 * drops only that item. The sheet flag is cleared last, after the cart update.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.runtime.MutableState
import java.util.UUID
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ResepHeadEntity
import snr.keikopos.feature.transaksi.resep.ResepFormResult
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.util.DateTimeUtils

/**
 * Simpan header+detail resep (ResepHeadEntity + ResepDetailEntity),
 * lalu load setiap barang ke cart melalui addMultipleBarangsWithBatch.
 * Jika penyimpanan gagal, error dicatat dan barang tetap dimuat ke cart.
 */
internal suspend fun saveResepAndLoadBarang(
    result: ResepFormResult,
    state: PenjualanState,
    sessionManager: SessionManager,
    viewModel: PenjualanViewModel,
    barangRepository: BarangRepository,
    showResepSheet: MutableState<Boolean>
) {
    try {
        val db = DatabaseHelper.getDatabase()
        val headDao = db.resepHeadDao()
        val detailDao = db.resepDetailDao()

        // A new random id is made on every call, so each save writes a separate header rather than
        // reusing an earlier one.
        val idResepHead = UUID.randomUUID().toString()
        // Arguments are positional; the nulls fill fields the form does not supply, and the header
        // is tied to the current transaction number and the logged-in user.
        val head = ResepHeadEntity(
            idResepHead,
            result.noResep,
            DateTimeUtils.getCurrentDateTimeString(),
            result.namaDokter,
            result.sipDokter,
            null,
            result.namaPasien,
            result.umurPasien,
            null,
            null,
            "AKTIF",
            result.iter,
            result.maxIter,
            state.noTrx,
            null,
            sessionManager.userId
        )
        // The header is written before the details; an exception in either step skips the rest of
        // the save.
        headDao.upsert(head)
        detailDao.upsert(result.details)
    } catch (e: Exception) {
        println("[Resep] Error save: ${e.message}")
        AppErrorLog.lapor(
            "UI",
            "PenjualanScreen",
            "[Resep] Error save: ${e.message}",
            e::class.simpleName
        )
    }

    // Load setiap barang dari detail resep ke cart (batch)
    val barangMap = result.details.mapNotNull { d ->
        val vb = try {
            barangRepository.getVBarangByKode(d.kodeBarang)
        } catch (e: Exception) {
            println("[Resep] Error load barang ${d.kodeBarang}: ${e.message}")
            AppErrorLog.lapor(
                "UI",
                "PenjualanScreen",
                "[Resep] Error load barang ${d.kodeBarang}: ${e.message}",
                e::class.simpleName
            )
            null
        }
        // Keyed by item code, so duplicate codes collapse in toMap: rows A qty 2 then A qty 3
        // leave only A with qty 3.
        if (vb != null) d.kodeBarang to Triple(vb, d.qtyDilayani, d) else null
    }.toMap()

    // Empty when there are no details or every lookup failed or returned null; then the cart is
    // not touched.
    if (barangMap.isNotEmpty()) {
        viewModel.addMultipleBarangsWithBatch(barangMap)
    }

    showResepSheet.value = false
}
