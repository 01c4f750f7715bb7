package snr.keikopos.server

import androidx.room.useReaderConnection
import io.ktor.server.plugins.origin
import io.ktor.server.routing.RoutingContext
import java.time.LocalDateTime
import java.time.ZoneId
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.JejakPushEntity
import snr.keikopos.models.OversellModel

/** Records one push of [jumlah] rows into [tabel] from the calling device, for the push trail (`jejak-push`). */
internal suspend fun RoutingContext.catatPush(db: KeikoDatabase, tabel: String, jumlah: Int) =
    db.jejakPushDao().insert(JejakPushEntity(waktu = System.currentTimeMillis(), perangkat = call.request.origin.remoteAddress, tabel = tabel, jumlah = jumlah))

/**
 * The sales that took an item's stock below zero, newest first, at most [batas]. Per item the
 * stock is walked as the stock diagnosis counts it: opening stock over all locations, plus live
 * purchase lines and production results, minus live sale lines, in the order of their dates
 * (receipts first on the same date); a sale line after which the stock is below zero is an oversell.
 */
suspend fun hitungOversell(db: KeikoDatabase, batas: Int): List<OversellModel> {
    val awal = db.diagnosaStokDao().stokPerBarang(null).associate { it.kode to it.awal }
    val hasil = mutableListOf<OversellModel>()
    db.useReaderConnection { c ->
        c.usePrepared(
            "SELECT d.kodeBarang, COALESCE(h.tanggal, ''), 0, d.qty, d.noTrx, NULL, COALESCE(d.namaBarang, d.kodeBarang), COALESCE(d.satuan, ''), d.rowVersion " +
                "FROM BeliDetail d LEFT JOIN BeliHead h ON h.noTrx = d.noTrx WHERE d.isDeleted = 0 AND d.kodeBarang IS NOT NULL " +
                "UNION ALL SELECT kodeProduk, COALESCE(tanggal, ''), 0, qty, noSpk, NULL, kodeProduk, '', rowVersion FROM ProductionResult WHERE isDeleted = 0 " +
                "UNION ALL SELECT d.kodeBarang, COALESCE(h.tanggal, d.tanggal, ''), 1, d.qty, d.noTrx, h.kasir, COALESCE(d.namaBarang, d.kodeBarang), COALESCE(d.satuan, ''), d.rowVersion " +
                "FROM JualDetail d LEFT JOIN JualHead h ON h.noTrx = d.noTrx WHERE d.isDeleted = 0 AND d.kodeBarang IS NOT NULL " +
                "ORDER BY 1, 2, 3, 9"
        ) { s ->
            var kode: String? = null
            var stok = 0.0
            while (s.step()) {
                if (s.getText(0) != kode) { kode = s.getText(0); stok = awal[kode] ?: 0.0 }
                val qty = s.getDouble(3)
                if (s.getLong(2) == 0L) { stok += qty; continue }
                val sebelum = stok
                stok -= qty
                if (stok < 0) hasil += OversellModel(
                    namaBarang = s.getText(6), idKantor = kode!!, trxId = s.getText(4),
                    userName = if (s.isNull(5)) null else s.getText(5), tanggalJual = epochMs(s.getText(1), s.getLong(8)),
                    qty = qty, satuan = s.getText(7), stokSebelum = sebelum, stokSesudah = stok,
                )
            }
        }
    }
    return hasil.sortedByDescending { it.tanggalJual }.take(batas)
}

/** An invoice date ("yyyy-MM-dd HH:mm:ss") in epoch ms; [cadangan] when it does not read as one. */
private fun epochMs(tanggal: String, cadangan: Long): Long =
    runCatching { LocalDateTime.parse(tanggal.replace(' ', 'T')).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() }.getOrDefault(cadangan)
