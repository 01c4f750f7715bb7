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
     * Posts a journal that cancels a payment to a rekanan: Kas/Bank and any PPh 23 are debited,
     * and the DP or service payable account is credited.
     */
    suspend fun createRekananPaymentCancelJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String,
        tanggal: Long,
        jumlah: Double,
        kodeAkunBayar: String,
        jenis: String,
        userId: String,
        pph23: Double = 0.0
    ) {
        // A zero or negative amount writes nothing.
        if (jumlah <= 0) return

        val isDp = jenis == "DP"
        // A blank payment account falls back to the BANK mapping.
        val kodeBayar = if (kodeAkunBayar.isBlank()) {
            getAkun(connectedAccountDao, "BANK", "1111021001")
        } else {
            kodeAkunBayar
        }

        // A DP cancellation never reverses PPh 23; otherwise the tax is clamped to 0..jumlah so
        // netto cannot go negative. Example: jumlah 1,000,000 and pph23 20,000 give netto 980,000.
        val nominalPph = if (isDp) 0.0 else pph23.coerceIn(0.0, jumlah)
        val nominalNetto = jumlah - nominalPph

        val headId = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        val headJurnal = JurnalHeadEntity(
            id = headId,
            trxno = headId,
            tanggal = DateTimeUtils.millisKeStringTanggal(tanggal),
            noTransaksi = if (isDp) "PRD-DP-REKANAN-BATAL" else "PRD-BAYAR-REKANAN-BATAL",
            totalNominal = jumlah,
            keterangan = "Pembatalan ${if (isDp) "DP" else "Bayar Jasa"} Rekanan $noSpk",
            sourceType = "ProductionPayment",
            sourceId = noSpk,
            isPosted = 1,
            createdBy = userId
        )
        jurnalHeadDao.upsertHead(headJurnal)

        val kodeLawan = if (isDp) {
            getAkun(connectedAccountDao, "UANG_MUKA_REKANAN", "1111091004")
        } else {
            getAkun(connectedAccountDao, "HUTANG_JASA_REKANAN", "2211021003")
        }
        val namaLawan = if (isDp) "Uang Muka Rekanan" else "Hutang Jasa Rekanan"

        val details = mutableListOf(
            JurnalDetailEntity(
                id = UUID.randomUUID().toString(),
                idJurnalHead = headId,
                urutan = 0,
                kodeAkun = kodeBayar,
                namaAkun = "Kas/Bank",
                debet = nominalNetto,
                kredit = 0.0,
                keterangan = "Pembatalan ${if (isDp) "DP" else "Pembayaran"} Rekanan - $noSpk"
            )
        )

        // Taking urutan from details.size numbers rows 0, 1, 2, or 0, 1 without PPh.
        if (nominalPph > 0) {
            details.add(
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(),
                    idJurnalHead = headId,
                    urutan = details.size,
                    kodeAkun = getAkun(connectedAccountDao, "HUTANG_PPH23", "2211021003"),
                    namaAkun = "Hutang PPh 23",
                    debet = nominalPph,
                    kredit = 0.0,
                    keterangan = "Pembatalan Potongan PPh 23 - $noSpk"
                )
            )
        }

        // The single credit of jumlah equals netto plus PPh on the debit side, so the journal
        // balances.
        details.add(
            JurnalDetailEntity(
                id = UUID.randomUUID().toString(),
                idJurnalHead = headId,
                urutan = details.size,
                kodeAkun = kodeLawan,
                namaAkun = namaLawan,
                debet = 0.0,
                kredit = jumlah,
                keterangan = "Pembatalan - $noSpk"
            )
        )
        jurnalDetailDao.upsertDetails(details)
    }
}
