package snr.keikopos.feature.produksi

import java.util.UUID
import snr.keikopos.db.dao.ConnectedAccountDao
import snr.keikopos.db.dao.JurnalDetailDao
import snr.keikopos.db.dao.JurnalHeadDao
import snr.keikopos.db.dao.StockDao
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType

object ProductionJournalHelper {

    suspend fun createTitipCloseJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String,
        tanggal: Long,
        sisaHppKain: Double,
        koreksiFee: Double,
        userId: String = ""
    ) {
        // Negative inputs count as zero. If both are zero, no journal is written, so the detail
        // list below is never empty.
        val sisaKain = sisaHppKain.coerceAtLeast(0.0)
        val koreksi = koreksiFee.coerceAtLeast(0.0)
        if (sisaKain <= 0.0 && koreksi <= 0.0) return

        val akunBarangJadi = getAkun(connectedAccountDao, "STOCK_BARANG_JADI", "1111031007")
        val akunKainTitip = getAkun(connectedAccountDao, "STOCK_BAHAN_BAKU", "1111031005")
        val akunHutangRekanan = getAkun(connectedAccountDao, "HUTANG_JASA_REKANAN", "2211021003")

        val headId = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        // The journal number reuses the generated id.
        val headNo = headId
        val tglStr = DateTimeUtils.millisKeStringTanggal(tanggal)

        // totalDebit equals the sum of the debit lines, since each block below adds a matching
        // debit and credit pair. For example, sisa 1000 and koreksi 200 give 1200 over four lines.
        val head = JurnalHeadEntity(
            id = headId,
            noJurnal = headNo,
            tanggal = tglStr,
            sumberJurnal = "PRD-TITIP-TUTUP",
            totalDebit = sisaKain + koreksi,
            keterangan = "Penyesuaian Tutup SPK Titip $noSpk" +
                (if (sisaKain > 0) ", sisa kain ${sisaKain.toLong()}" else "") +
                (if (koreksi > 0) ", koreksi fee ${koreksi.toLong()}" else ""),
            refType = "ProductionOrder",
            refNo = noSpk,
            status = 1,
            user = userId
        )
        jurnalHeadDao.upsertHead(head)

        val details = mutableListOf<JurnalDetailEntity>()
        if (sisaKain > 0) {
            // idx is taken before each add, so the lines are numbered 0, 1, 2, 3 in insertion
            // order.
            details.add(
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(),
                    headId = headId,
                    idx = details.size,
                    noAkun = akunBarangJadi,
                    namaAkun = "Barang Jadi",
                    debit = sisaKain,
                    kredit = 0.0,
                    keterangan = "Sisa kain dibebankan ke hasil - $noSpk"
                )
            )
            details.add(
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(),
                    headId = headId,
                    idx = details.size,
                    noAkun = akunKainTitip,
                    namaAkun = "Bahan Baku",
                    debit = 0.0,
                    kredit = sisaKain,
                    keterangan = "Sisa kain keluar - $noSpk"
                )
            )
        }
        if (koreksi > 0) {
            // Koreksi fee: hutang rekanan didebit, HPP barang jadi
            // disesuaikan turun.
            details.add(
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(),
                    headId = headId,
                    idx = details.size,
                    noAkun = akunHutangRekanan,
                    namaAkun = "Hutang Jasa Rekanan",
                    debit = koreksi,
                    kredit = 0.0,
                    keterangan = "Koreksi fee rekanan - $noSpk"
                )
            )
            details.add(
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(),
                    headId = headId,
                    idx = details.size,
                    noAkun = akunBarangJadi,
                    namaAkun = "Barang Jadi",
                    debit = 0.0,
                    kredit = koreksi,
                    keterangan = "Koreksi fee pada HPP barang jadi - $noSpk"
                )
            )
        }
        jurnalDetailDao.upsertDetails(details)
    }

    /**
     * Menambahkan biaya ke HPP rata-rata stok produk pada lokasi yang
     * diberikan (default "TK", atau stok pertama bila lokasi tidak ada).
     */
    suspend fun adjustStockCost(
        stockDao: StockDao,
        kodeProduk: String,
        lokasi: String?,
        biaya: Double
    ) {
        if (kodeProduk.isBlank() || biaya == 0.0) return
        val stocks = stockDao.selectByKode(kodeProduk)
        // Falls back to the product's first stock row when the requested location has none, and
        // does nothing when the product has no stock at all.
        val stock = stocks.find { it.lokasi == (lokasi ?: "TK") }
            ?: stocks.firstOrNull()
            ?: return
        // With zero or negative stock the average would divide by zero or flip sign, so nothing is
        // changed.
        if (stock.stok <= 0.0) return
        // New average spreads the added cost over the current quantity: hpp 10, stok 5, biaya 20
        // gives (50 + 20) / 5 = 14. A negative biaya lowers it, and the result is clamped at zero.
        val hppBaru = ((stock.hpp * stock.stok) + biaya) / stock.stok
        stockDao.upsert(
            stock.copy(
                hpp = hppBaru.coerceAtLeast(0.0),
                updatedAt = System.currentTimeMillis(),
                isSynced = 0
            )
        )
    }
}
