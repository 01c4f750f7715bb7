package snr.keikopos.feature.produksi

import java.util.UUID
import snr.keikopos.db.dao.ConnectedAccountDao
import snr.keikopos.db.dao.JurnalDetailDao
import snr.keikopos.db.dao.JurnalHeadDao
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType

object ProductionJournalHelper {

    suspend fun createOverheadJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String,
        tanggal: Long,
        overheadItems: List<ProductionOverheadCostEntity>,
        userId: String = "",
    ) {
        // An empty list or a non-positive total writes nothing, not even a journal head.
        if (overheadItems.isEmpty()) return
        val kodeAkunWip = getAkun(connectedAccountDao, "STOCK_WIP", "1111031006")
        val totalBiaya = overheadItems.sumOf { it.biaya }
        if (totalBiaya <= 0.0) return

        // The generated number serves as both the head id and noJurnal, and every detail line
        // links back to it through headId.
        val jurnalId = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        jurnalHeadDao.upsertHead(
            JurnalHeadEntity(
                id = jurnalId,
                noJurnal = jurnalId,
                tanggal = DateTimeUtils.millisKeStringTanggal(tanggal),
                tipeJurnal = "PRD-OVERHEAD",
                totalDebit = totalBiaya,
                deskripsi = "Overhead Produksi $noSpk (${overheadItems.joinToString { it.jenisBiaya.label }})",
                refTable = "ProductionOrder",
                refId = noSpk,
                isPosted = 1,
                userId = userId
            )
        )

        val details = mutableListOf<JurnalDetailEntity>()
        var idx = 0

        details += JurnalDetailEntity(
            id = UUID.randomUUID().toString(),
            headId = jurnalId,
            lineNo = idx++,
            akunId = kodeAkunWip,
            akunNama = "WIP",
            debit = totalBiaya,
            kredit = 0.0,
            deskripsi = "Overhead - $noSpk"
        )

        // Items without a payment account are credited to the cash account
        val kreditPerAkun = overheadItems.groupBy {
            // A blank item whose resolved account equals an explicit code is merged into that
            // group.
            it.kodeAkunBayar.ifBlank { getAkun(connectedAccountDao, "KAS", "1111011001") }
        }

        // Each item lands in exactly one group, so the credits sum to totalBiaya. For example, 100
        // (blank), 50 (account A) and 30 (blank) give a WIP debit of 180, a cash credit of 130 and
        // an A credit of 50.
        kreditPerAkun.forEach { (akunKode, items) ->
            val nominal = items.sumOf { it.biaya }
            details += JurnalDetailEntity(
                id = UUID.randomUUID().toString(),
                headId = jurnalId,
                lineNo = idx++,
                akunId = akunKode,
                akunNama = akunKode,
                debit = 0.0,
                kredit = nominal,
                deskripsi = "Overhead $noSpk"
            )
        }

        jurnalDetailDao.upsertDetails(details)
    }

}
