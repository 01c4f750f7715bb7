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
     * Creates the SelesaiProduksi journal.
     *
     * HPP Allocation:
     * - Proportionate to quantity (splitting into finished and failed rows
     *   based on the qtySelesai vs qtyGagal ratio).
     *
     * Entries:
     * DEBIT:  HPP on Barang Jadi   = totalHpp * (qtySelesai / totalQty)
     * DEBIT:  HPP on Biaya Gagal   = totalHpp * (qtyGagal / totalQty)
     * CREDIT: WIP                  = sum of both debits
     *
     * If qtyGagal == 0, the Biaya Gagal debit row is not posted.
     */
    suspend fun createCompleteJournal(
        jurnalHeadDao       : JurnalHeadDao,
        jurnalDetailDao     : JurnalDetailDao,
        connectedAccountDao : ConnectedAccountDao,
        noSpk               : String,
        tanggal             : Long,
        totalHpp            : Double,
        qtySelesai          : Double,
        qtyGagal            : Double,
        userId              : String = ""
    ) {
        // A non-positive cost writes no head and no details.
        if (totalHpp <= 0) return
        val totalQty = qtySelesai + qtyGagal
        // When the two quantities sum to zero or less, nothing is posted and there is no division
        // by zero.
        if (totalQty <= 0) return // Guard against division by zero

        // HPP allocation per unit
        val hppPerUnit    = totalHpp / totalQty

        // HPP allocated to Barang Jadi and Biaya Gagal
        val hppBarangJadi = hppPerUnit * qtySelesai
        val hppGagal      = hppPerUnit * qtyGagal
        // The credit uses the sum of the two debits rather than totalHpp, so the journal always
        // balances against its own rows. For example, totalHpp 1000 with 8 finished and 2 failed
        // gives 100 per unit, debits of 800 and 200, and a credit of 1000.
        val totalBiaya    = hppBarangJadi + hppGagal

        val akunStock     = getAkun(connectedAccountDao, "STOCK_BARANG_JADI", "1150")
        val akunWip       = getAkun(connectedAccountDao, "STOCK_WIP",         "1140")
        val akunBiayaGagal = getAkun(connectedAccountDao, "PROD_BIAYA_GAGAL", "6120")

        val noJurnal = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        // The head id equals the journal number, and every detail row refers to it through
        // jurnalId.
        val headId   = noJurnal
        val tgl      = DateTimeUtils.millisKeStringTanggal(tanggal)
        // The Double quantities appear with decimals, such as "8.0 jadi".
        val ket      = "Selesai Produksi $noSpk ($qtySelesai jadi, $qtyGagal gagal)"

        jurnalHeadDao.upsertHead(
            JurnalHeadEntity(
                id         = headId,
                noJurnal   = noJurnal,
                tanggal    = tgl,
                refKategori= "PRD-COMPLETE",
                total      = totalBiaya,
                keterangan = ket,
                refType    = "ProductionOrder",
                refId      = noSpk,
                isPosted   = 1,
                createdBy  = userId
            )
        )

        val details = mutableListOf<JurnalDetailEntity>()

        // DEBIT: Barang Jadi (HPP allocated to finished units)
        details.add(JurnalDetailEntity(
            id        = UUID.randomUUID().toString(),
            jurnalId  = headId,
            urutan    = 0,
            kodeAkun  = akunStock,
            namaAkun  = "Barang Jadi",
            debit     = hppBarangJadi,
            kredit    = 0.0,
            keterangan= "Barang Jadi - $noSpk ($qtySelesai)"
        ))

        // DEBIT: Biaya Gagal (HPP allocated to failed units)
        if (hppGagal > 0) {
            // A zero failed quantity skips this row. urutan follows details.size, so the rows are
            // numbered 0, 1, 2, or 0, 1 when the row is skipped.
            details.add(JurnalDetailEntity(
                id        = UUID.randomUUID().toString(),
                jurnalId  = headId,
                urutan    = details.size,
                kodeAkun  = akunBiayaGagal,
                namaAkun  = "Biaya Gagal",
                debit     = hppGagal,
                kredit    = 0.0,
                keterangan= "Produk Gagal - $noSpk ($qtyGagal)"
            ))
        }

        // CREDIT: WIP (total cost for this order)
        details.add(JurnalDetailEntity(
            id        = UUID.randomUUID().toString(),
            jurnalId  = headId,
            urutan    = details.size,
            kodeAkun  = akunWip,
            namaAkun  = "WIP",
            debit     = 0.0,
            kredit    = totalBiaya,
            keterangan= "WIP - $noSpk"
        ))

        jurnalDetailDao.upsertDetails(details)
    }
}
