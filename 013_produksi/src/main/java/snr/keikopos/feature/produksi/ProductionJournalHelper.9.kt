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

// Members used here but declared elsewhere in the class:
//   private suspend fun getAkun(connectedAccountDao: ConnectedAccountDao, functionCode: String, fallback: String): String
class ProductionJournalHelper {

    /**
     * Jurnal pembalikan saat penerimaan hasil titip dibatalkan.
     *
     * D Stok Bahan Baku (hppBahan), D Uang Muka Rekanan (DP yang dibatalkan),
     * D Hutang Jasa Rekanan (sisa fee), K Barang Jadi (hppBahan + feeRekanan).
     */
    suspend fun createTitipReceiveReversalJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String,
        tanggal: Long,
        hppBahan: Double,
        feeRekanan: Double,
        qtyPcs: Double,
        userId: String = "",
        dpDibatalkan: Double = 0.0,
        tahapInfo: String = "",
    ) {
        val totalHpp = hppBahan + feeRekanan
        // Nothing is written when the combined cost is zero or negative, since there is nothing to
        // reverse.
        if (totalHpp <= 0) return

        val akunBarangJadi = getAkun(connectedAccountDao, "STOCK_BARANG_JADI", "1111031007")
        val akunBahanBaku = getAkun(connectedAccountDao, "STOCK_BAHAN_BAKU", "1111031005")
        val akunHutangRekanan = getAkun(connectedAccountDao, "HUTANG_JASA_REKANAN", "2211021003")
        val akunUangMuka = getAkun(connectedAccountDao, "UANG_MUKA_REKANAN", "1111091004")

        // DP yang dibatalkan kembali jadi uang muka; sisa fee kembali jadi
        // hutang jasa rekanan.
        val dp = dpDibatalkan.coerceIn(0.0, feeRekanan)

        val headId = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        // The journal number is the same value as the head id.
        val headNo = headId
        val tgl = DateTimeUtils.millisKeStringTanggal(tanggal)
        val desc = "Pembatalan Terima Hasil Titip $noSpk ($qtyPcs pcs)" +
            if (tahapInfo.isBlank()) "" else " — $tahapInfo"

        // The head is written before the detail rows that point to it through headId.
        jurnalHeadDao.upsertHead(
            JurnalHeadEntity(
                jurnalHeadId = headId,
                jurnalNo = headNo,
                tanggal = tgl,
                jenisJurnal = "PRD-TITIP-TERIMA-BATAL",
                totalNominal = totalHpp,
                deskripsi = desc,
                relatedEntityType = "ProductionOrder",
                relatedEntityId = noSpk,
                isPosted = 1,
                createdBy = userId,
            )
        )

        // Each row takes baris = details.size when it is added, so rows are numbered 0, 1, 2… with
        // no gaps even when optional debit lines are skipped.
        val details = mutableListOf<JurnalDetailEntity>()
        if (hppBahan > 0) {
            details.add(
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(),
                    jurnalHeadId = headId,
                    baris = details.size,
                    noAkun = akunBahanBaku,
                    namaAkun = "Bahan Baku",
                    debit = hppBahan,
                    kredit = 0.0,
                    catatan = "Bahan Baku kembali - $noSpk",
                ),
            )
        }
        if (dp > 0) {
            details.add(
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(),
                    jurnalHeadId = headId,
                    baris = details.size,
                    noAkun = akunUangMuka,
                    namaAkun = "Uang Muka Rekanan",
                    debit = dp,
                    kredit = 0.0,
                    catatan = "Uang muka jadi aset lagi - $noSpk",
                ),
            )
        }
        // With dp held between zero and feeRekanan, the two fee debits add up to feeRekanan. For
        // example, hppBahan 100, feeRekanan 50 and dpDibatalkan 20 give debits 100 + 20 + 30 =
        // 150, which matches the 150 credit.
        val hutangKembali = (feeRekanan - dp).coerceAtLeast(0.0)
        if (hutangKembali > 0) {
            details.add(
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(),
                    jurnalHeadId = headId,
                    baris = details.size,
                    noAkun = akunHutangRekanan,
                    namaAkun = "Hutang Jasa Rekanan",
                    debit = hutangKembali,
                    kredit = 0.0,
                    catatan = "Hutang jasa dibatalkan - $noSpk",
                ),
            )
        }
        // The finished-goods credit is always added and always comes last, carrying the full
        // totalHpp.
        details.add(
            JurnalDetailEntity(
                id = UUID.randomUUID().toString(),
                jurnalHeadId = headId,
                baris = details.size,
                noAkun = akunBarangJadi,
                namaAkun = "Barang Jadi",
                debit = 0.0,
                kredit = totalHpp,
                catatan = "Barang Jadi keluar - $noSpk ($qtyPcs)",
            ),
        )

        // All detail rows are saved in a single call after the head.
        jurnalDetailDao.upsertDetails(details)
    }

}
