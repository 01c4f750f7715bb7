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
     * Membuat jurnal pembayaran jasa rekanan (Hutang Jasa Rekanan dr → Kas / Bank cr)
     *
     * @param noSpk          Nomor SPK
     * @param tanggal        Tanggal pembayaran
     * @param jumlah         Jumlah dibayar pada invoice ini (sebelum potong PPh 23)
     * @param kodeAkunBayar  Akun kas/bank (BANK function_code)
     * @param noRef          Nomor referensi / invoice pembayaran
     * @param pph23          Nilai PPh Pasal 23 yang dipotong rekanan (0 jika tidak ada)
     */
    suspend fun createRekananPaymentJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String,
        tanggal: Long,
        jumlah: Double,
        kodeAkunBayar: String,
        noRef: String? = null,
        sisaSetelahBayar: Double = 0.0,
        userId: String = "",
        pph23: Double = 0.0
    ) {
        // Zero or negative payments write nothing, neither head nor details.
        if (jumlah <= 0) return

        val akunHutang  = getAkun(connectedAccountDao, "HUTANG_JASA_REKANAN", "2211021003")
        // A non-blank kodeAkunBayar is used as given; the BANK mapping applies only when it is
        // blank.
        val akunKas     = kodeAkunBayar.ifBlank { getAkun(connectedAccountDao, "BANK", "1111021001") }
        val akunHutangPph = getAkun(connectedAccountDao, "HUTANG_PPH23", "2211021003")

        // PPh 23 tidak boleh melebihi jumlah yang dibayar; net = jumlah - pph23
        val safePph23 = pph23.coerceIn(0.0, jumlah)
        // Worked example: jumlah 1,000,000 with pph23 20,000 gives a net transfer of 980,000. The
        // 1,000,000 debit then balances the 980,000 and 20,000 credits. A pph23 above jumlah is
        // clamped to jumlah, so the net becomes 0. A negative pph23 becomes 0.
        val netTransfer = jumlah - safePph23

        val noJurnal = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        // The head id reuses the journal number, and every detail row links to it.
        val headId   = noJurnal

        // toLong drops any fraction. A remainder of 0 or less is labelled lunas.
        val statusSisa = if (sisaSetelahBayar > 0) ", sisa ${sisaSetelahBayar.toLong()}" else " (lunas)"
        val pphSuffix  = if (safePph23 > 0) ", PPh23 ${safePph23.toLong()}" else ""
        val head = JurnalHeadEntity(
            id = headId,
            noJurnal = noJurnal,
            tanggal = DateTimeUtils.millisKeStringTanggal(tanggal),
            tipe = "PRD-BAYAR-REKANAN",
            totalDebit = jumlah,
            deskripsi = "Bayar Jasa Rekanan $noSpk${noRef?.let { " ($it)" } ?: ""}$statusSisa$pphSuffix",
            referenceType = "ProductionPayment",
            referenceId = noSpk,
            isPosted = 1,
            createdBy = userId
        )
        jurnalHeadDao.upsertHead(head)

        // The full jumlah is debited while the credits add up to netTransfer plus safePph23, so
        // the journal balances only because the PPh line is added below.
        val details = mutableListOf(
            // Debit: Hutang Jasa Rekanan (bruto — kewajiban berkurang penuh)
            JurnalDetailEntity(
                id = UUID.randomUUID().toString(),
                jurnalHeadId = headId,
                urutan = 0,
                kodeAkun = akunHutang,
                namaAkun = "Hutang Jasa Rekanan",
                debit = jumlah,
                kredit = 0.0,
                memo = "Pelunasan Jasa Rekanan - $noSpk"
            ),
            // Kredit: Kas/Bank (neto — uang yang benar-benar ditransfer)
            JurnalDetailEntity(
                id = UUID.randomUUID().toString(),
                jurnalHeadId = headId,
                urutan = 1,
                kodeAkun = akunKas,
                namaAkun = "Kas/Bank",
                debit = 0.0,
                kredit = netTransfer,
                memo = "Pembayaran Rekanan - $noSpk"
            )
        )

        // Kredit: Hutang PPh 23 (selisih bruto − neto)
        if (safePph23 > 0) {
            // The line number follows the two fixed lines, so it is always 2 here.
            details.add(
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(),
                    jurnalHeadId = headId,
                    urutan = details.size,
                    kodeAkun = akunHutangPph,
                    namaAkun = "Hutang PPh 23",
                    debit = 0.0,
                    kredit = safePph23,
                    memo = "Potongan PPh 23 - $noSpk"
                )
            )
        }

        jurnalDetailDao.upsertDetails(details)
    }

}
