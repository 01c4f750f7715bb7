package snr.keikopos.feature.produksi

import java.util.UUID
import snr.keikopos.db.dao.ConnectedAccountDao
import snr.keikopos.db.dao.JurnalDetailDao
import snr.keikopos.db.dao.JurnalHeadDao
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType

object ProductionJournalHelper {

    /**
     * Jurnal konfirmasi retur/klaim rekanan:
     * Dr Hutang Jasa Rekanan (serapan utang pekerjaan) + Dr Piutang Rekanan (kelebihan klaim,
     * jika ada) + Kr Barang Jadi (barang reject keluar).
     */
    suspend fun createRekananReturnJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noRetur: String,
        noSpk: String,
        tanggal: Long,
        nilaiKlaim: Double,
        serapUtang: Double,
        userId: String = "",
        sebab: String? = null
    ) {
        // A zero, negative or NaN claim writes no head and no details.
        val klaim = nilaiKlaim.coerceAtLeast(0.0)
        if (klaim <= 0.0) return

        val akunHutangRekanan = getAkun(connectedAccountDao, "HUTANG_JASA_REKANAN", "2211021003")
        val akunBarangJadi = getAkun(connectedAccountDao, "STOCK_BARANG_JADI", "1111031007")
        val akunPiutang = getAkun(connectedAccountDao, "PIUTANG_REKANAN", "1111041004")

        // Capping the absorbed debt at the claim keeps debits equal to the credit. For claim 100
        // and serapUtang 60, the excess is 40, so debits of 60 + 40 match the credit of 100. With
        // serapUtang 130, it is capped at 100 and the excess is 0.
        val serapUtangClamped = serapUtang.coerceIn(0.0, klaim)
        val kelebihan = (klaim - serapUtangClamped).coerceAtLeast(0.0)

        val jurnalId = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        val tanggalStr = DateTimeUtils.millisKeStringTanggal(tanggal)
        val keterangan = "Retur/Klaim Rekanan $noRetur ($noSpk)" +
            (if (!sebab.isNullOrBlank()) " — $sebab" else "") +
            (if (kelebihan > 0) ", kelebihan jadi piutang ${kelebihan.toLong()}" else "")

        // The journal number doubles as the head id
        val jurnalHead = JurnalHeadEntity(
            jurnalId, jurnalId, tanggalStr, "PRD-RETUR-REKANAN",
            klaim, keterangan, "ProductionReturn",
            noRetur, 0, 1, userId
        )
        jurnalHeadDao.upsertHead(jurnalHead)

        // details.size is read before each add, so line numbers run 0, 1, 2 over only the lines
        // actually written, and the credit line is always last.
        val details = mutableListOf<JurnalDetailEntity>()
        // Dr Hutang Jasa Rekanan — pengurang utang pekerjaan rekanan untuk barang reject
        if (serapUtang > 0) {
            details.add(JurnalDetailEntity(UUID.randomUUID().toString(), jurnalId, details.size, akunHutangRekanan, "Hutang Jasa Rekanan", serapUtangClamped, 0.0, "Klaim barang reject - $noSpk"))
        }
        // Dr Piutang Rekanan — kelebihan klaim yang ditanggung rekanan sebagai tagihan
        if (kelebihan > 0) {
            details.add(JurnalDetailEntity(UUID.randomUUID().toString(), jurnalId, details.size, akunPiutang, "Piutang Rekanan", kelebihan, 0.0, "Kelebihan klaim ditanggung rekanan - $noSpk"))
        }
        // Kr Barang Jadi — barang reject keluar dari persediaan (seluruh nilai klaim)
        details.add(JurnalDetailEntity(UUID.randomUUID().toString(), jurnalId, details.size, akunBarangJadi, "Barang Jadi", 0.0, klaim, "Barang reject keluar - $noRetur"))

        jurnalDetailDao.upsertDetails(details)
    }

}
