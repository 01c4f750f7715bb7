package snr.keikopos.feature.produksi

import java.util.UUID
import kotlin.math.abs
import snr.keikopos.db.dao.ConnectedAccountDao
import snr.keikopos.db.dao.JurnalDetailDao
import snr.keikopos.db.dao.JurnalHeadDao
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType

// This file shows one part of the ProductionJournalHelper class. This part builds and saves
// the journal and its detail lines for a correction to the fee of received titip production.
// Members used here but declared in other parts of the class:
//   private suspend fun getAkun(connectedAccountDao: ConnectedAccountDao, functionCode: String, fallback: String): String
//   private fun tambah(details: MutableList<JurnalDetailEntity>, headId: String, naik: Boolean, kodeAkun: String, namaAkun: String, ket: String, nilai: Double)
object ProductionJournalHelper {

    /**
     * Jurnal koreksi fee jasa rekanan untuk penerimaan hasil titip.
     *
     * deltaFee > 0 → fee naik:
     *   D Barang Jadi (deltaStok), D Harga Pokok Penjualan (deltaHpp) | C Hutang Jasa Rekanan
     *
     * deltaFee < 0 → fee turun:
     *   D Hutang Jasa Rekanan | C Barang Jadi (deltaStok), C Harga Pokok Penjualan (deltaHpp)
     */
    suspend fun createTitipReceiveCorrectionJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String,
        tanggal: Long,
        deltaFee: Double,
        deltaStok: Double,
        deltaHppPenjualan: Double,
        userId: String = "",
        tahapInfo: String = ""
    ) {
        // A zero fee change writes nothing, not even a head, even if the stock or HPP deltas are
        // non-zero.
        if (deltaFee == 0.0) return

        val akunBarangJadi = getAkun(connectedAccountDao, "STOCK_BARANG_JADI", "1111031007")
        val akunHutang = getAkun(connectedAccountDao, "HUTANG_JASA_REKANAN", "2211021003")
        val akunHpp = getAkun(connectedAccountDao, "HPP_PENJUALAN", "5511011001")

        // Only the sign of deltaFee sets the direction of every line; the signs of deltaStok and
        // deltaHppPenjualan are dropped by abs below.
        val naik = deltaFee > 0
        val noJurnal = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        // The head id and the journal number share one value, and the detail lines link to the
        // head through it.
        val headId = noJurnal
        val tanggalStr = DateTimeUtils.millisKeStringTanggal(tanggal)
        // The head total is abs(deltaFee), while the Hutang line carries the sum of the two goods
        // amounts.
        val nilaiHead = abs(deltaFee)
        val ketStr = "Koreksi Biaya Terima Hasil Titip $noSpk" +
            if (tahapInfo.isNotBlank()) " — $tahapInfo" else ""

        val head = JurnalHeadEntity(
            trxId = headId,
            noTransaksi = noJurnal,
            tanggalTransaksi = tanggalStr,
            jnsJurnal = "PRD-TITIP-KOREKSI",
            totalNilai = nilaiHead,
            keterangan = ketStr + if (naik) ", fee naik" else ", fee turun",
            module = "ProductionOrder",
            refKey1 = noSpk,
            isSystemTrx = 1,
            userId = userId
        )
        jurnalHeadDao.upsertHead(head)

        val details = mutableListOf<JurnalDetailEntity>()

        val absDeltaStok = abs(deltaStok)
        val absDeltaHpp = abs(deltaHppPenjualan)

        tambah(details, headId, naik, akunBarangJadi, "Barang Jadi", "Koreksi nilai persediaan - $noSpk", absDeltaStok)
        tambah(details, headId, naik, akunHpp, "Harga Pokok Penjualan", "Koreksi HPP barang terjual - $noSpk", absDeltaHpp)

        // The Hutang line equals the two goods lines combined, so debits match credits; e.g.
        // deltaStok 300 and deltaHpp -200 give 300 + 200 = 500.
        val totalBarang = absDeltaStok + absDeltaHpp
        // When both goods amounts are zero, no Hutang line is added.
        if (totalBarang > 0) {
            // Lawan pos Hutang Jasa Rekanan: kredit saat fee naik, debit saat fee turun
            details.add(
                JurnalDetailEntity(
                    trxDetId = UUID.randomUUID().toString(),
                    trxId = headId,
                    urutan = details.size,
                    kodeAkun = akunHutang,
                    namaAkun = "Hutang Jasa Rekanan",
                    debitValue = if (naik) 0.0 else totalBarang,
                    creditValue = if (naik) totalBarang else 0.0,
                    keterangan = "Koreksi fee rekanan - $noSpk"
                )
            )
        }

        jurnalDetailDao.upsertDetails(details)
    }

}
