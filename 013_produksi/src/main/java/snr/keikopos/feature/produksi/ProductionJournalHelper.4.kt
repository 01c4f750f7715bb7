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

class ProductionJournalHelper {
    companion object {
        private const val TRANSACTION_SOURCE_TYPE = "ProductionOrder"
    }

    /**
     * Posts a finished-goods debit for material cost plus partner fee, against raw-material stock
     * and partner service payable. It can also net a prepaid partner deposit against that payable.
     */
    suspend fun createTitipReceiveJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String,
        tanggal: Long,
        hppBahan: Double,
        feeRekanan: Double,
        qtyPcs: Double,
        userId: String = "",
        dpDibayar: Double = 0.0,
        tahapInfo: String = ""   // suffix tahap pada keterangan jurnal
    ) {
        val totalHpp = hppBahan + feeRekanan
        // With a zero or negative total, nothing is written: no head and no details.
        if (totalHpp <= 0.0) return

        val akunBarangJadi = getAkun(connectedAccountDao, "STOCK_BARANG_JADI", "1111031007")
        val akunBahanBaku = getAkun(connectedAccountDao, "STOCK_BAHAN_BAKU", "1111031005")
        val akunHutangRekanan = getAkun(connectedAccountDao, "HUTANG_JASA_REKANAN", "2211021003")

        val jurnalNo = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        // The head id reuses the journal number, and every detail points back to it through
        // journalId.
        val jurnalHeadId = jurnalNo
        val tanggalStr = DateTimeUtils.millisKeStringTanggal(tanggal)

        val head = JurnalHeadEntity(
            id = jurnalHeadId,
            noJurnal = jurnalNo,
            tanggal = tanggalStr,
            sourceType = "PRD-TITIP-TERIMA",
            totalNominal = totalHpp,
            keterangan = buildString {
                append("Terima Hasil Titip ")
                append(noSpk)
                append(" (")
                // qtyPcs is a Double, so whole counts print with a decimal, for example "12.0
                // pcs".
                append(qtyPcs)
                append(" pcs)")
                if (tahapInfo.isNotBlank()) { append(" — "); append(tahapInfo) }
            },
            sourceRef = TRANSACTION_SOURCE_TYPE,
            sourceId = noSpk,
            isPosted = 1,
            userId = userId
        )
        // The head is stored before its details, which all reference its id.
        jurnalHeadDao.upsertHead(head)

        val details = mutableListOf<JurnalDetailEntity>()

        val detBarangJadi = UUID.randomUUID().toString()
        details.add(
            JurnalDetailEntity(
                id = detBarangJadi,
                journalId = jurnalHeadId,
                lineNo = 0,
                accountNo = akunBarangJadi,
                accountName = "Barang Jadi",
                debit = totalHpp,
                credit = 0.0,
                memo = "Barang Jadi - $noSpk ($qtyPcs)"
            )
        )

        // Each line takes details.size as its lineNo before it is added, so skipped zero lines
        // leave no gaps in the 0, 1, 2… numbering.
        if (hppBahan > 0.0) {
            val detBahan = UUID.randomUUID().toString()
            details.add(
                JurnalDetailEntity(
                    id = detBahan,
                    journalId = jurnalHeadId,
                    lineNo = details.size,
                    accountNo = akunBahanBaku,
                    accountName = "Bahan Baku",
                    debit = 0.0,
                    credit = hppBahan,
                    memo = "Bahan Baku - $noSpk"
                )
            )
        }

        if (feeRekanan > 0.0) {
            val detJasa = UUID.randomUUID().toString()
            details.add(
                JurnalDetailEntity(
                    id = detJasa,
                    journalId = jurnalHeadId,
                    lineNo = details.size,
                    accountNo = akunHutangRekanan,
                    accountName = "Hutang Jasa Rekanan",
                    debit = 0.0,
                    credit = feeRekanan,
                    memo = "Jasa Rekanan - $noSpk"
                )
            )
        }

        // Kredit hutang jasa sudah terpasang. Jika jasa sudah dibayar sebagai DP,
        // debit hutang jasa dan kredit akun UANG_MUKA_REKANAN agar hutang dan uang muka turun.
        // Cap di feeRekanan agar debit tidak melebihi kredit hutang.
        val dpPakai = dpDibayar.coerceAtMost(feeRekanan)
        // The DP pair debits and credits the same amount, so it never changes the journal's
        // balance. Example: hppBahan 100, feeRekanan 50, dpDibayar 80 gives dpPakai 50; debits 150
        // + 50 equal credits 100 + 50 + 50. A zero or negative dpDibayar adds no lines.
        if (dpPakai > 0.0) {
            val akunUangMuka = getAkun(connectedAccountDao, "UANG_MUKA_REKANAN", "1111091004")
            val detOffsetKredit = UUID.randomUUID().toString()
            details.add(
                JurnalDetailEntity(
                    id = detOffsetKredit,
                    journalId = jurnalHeadId,
                    lineNo = details.size,
                    accountNo = akunHutangRekanan,
                    accountName = "Hutang Jasa Rekanan",
                    debit = dpPakai,
                    credit = 0.0,
                    memo = "Kompensasi DP - $noSpk"
                )
            )
            val detOffsetDp = UUID.randomUUID().toString()
            details.add(
                JurnalDetailEntity(
                    id = detOffsetDp,
                    journalId = jurnalHeadId,
                    lineNo = details.size,
                    accountNo = akunUangMuka,
                    accountName = "Uang Muka Rekanan",
                    debit = 0.0,
                    credit = dpPakai,
                    memo = "Pemakaian Uang Muka Rekanan - $noSpk"
                )
            )
        }

        jurnalDetailDao.upsertDetails(details)
    }
}
