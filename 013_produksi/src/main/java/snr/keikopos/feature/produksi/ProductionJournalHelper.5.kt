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

    // ─── DP/Uang Muka Rekanan ────────────────────────────────────────────────

    // Books a contractor down payment: debit the contractor advance account, credit cash/bank.
    suspend fun createRekananDpJournal(
        jurnalHeadDao: JurnalHeadDao, jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String, tanggal: Long, jumlah: Double,
        kodeAkunBayar: String, noRef: String? = null, userId: String = ""
    ) {
        // A zero or negative amount writes no journal at all.
        if (jumlah <= 0.0) return
        val Akun = getAkun(connectedAccountDao, "UANG_MUKA_REKANAN", "1111091004")
        // A blank payment account code falls back to the account looked up for BANK.
        val akunBayar = if (kodeAkunBayar.isNotBlank()) kodeAkunBayar else getAkun(connectedAccountDao, "BANK", "1111021001")
        val referensiNo = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        // The same generated number is used as the head's first two fields and as each detail's
        // link, so one transaction number ties head and lines together.
        val head = JurnalHeadEntity(referensiNo, referensiNo, DateTimeUtils.millisKeStringTanggal(tanggal),"PRD-DP-REKANAN",
            jumlah, "DP/Uang Muka Rekanan $noSpk${if(noRef!=null)" ($noRef)" else ""}",
            "ProductionPayment", noSpk, 0, 1, userId)
        jurnalHeadDao.upsertHead(head)
        jurnalDetailDao.upsertDetails(listOf(
            JurnalDetailEntity(UUID.randomUUID().toString(), referensiNo, 0, Akun, "Uang Muka Rekanan",
                jumlah, 0.0, "DP Rekanan - $noSpk"),
            JurnalDetailEntity(UUID.randomUUID().toString(), referensiNo, 1, akunBayar, "Kas/Bank",
                0.0, jumlah, "Pembayaran DP Rekanan - $noSpk")
        ))
    }

}
