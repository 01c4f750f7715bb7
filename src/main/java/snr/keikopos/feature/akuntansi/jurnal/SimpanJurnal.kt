package snr.keikopos.feature.akuntansi.jurnal

import java.util.UUID
import snr.keikopos.data.SessionManager
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity

/** The next free daily id `AUTO<terminal>yyMMdd-SUFFIX[-seq]` of the day: this terminal's ID as in `awalanNomor`, so two terminals never take one id. */
suspend fun idHarianBebas(db: KeikoDatabase, hari: String, suffix: String): String {
    val ada = db.jurnalHeadDao().selectAll().map { it.id }.toSet()
    return generateSequence(0) { it + 1 }.map { idHarianJurnal(hari, suffix, it, SessionManager.getInstance().terminalId.trim()) }.first { it !in ada }
}

/** Writes a journal of these lines into the tables the production journals use (JurnalHead, JurnalDetail); no lines, no journal. */
suspend fun simpanJurnal(
    db: KeikoDatabase, id: String, tanggal: String, tipe: String, keterangan: String,
    refType: String, refId: String, baris: List<BarisPenyesuaianStok>, userId: String = "",
) {
    if (baris.isEmpty()) return
    db.jurnalHeadDao().upsertHead(JurnalHeadEntity(id, id, tanggal, tipe, baris.sumOf { it.debet }, keterangan, refType, refId, createdBy = userId))
    db.jurnalDetailDao().upsertDetails(baris.mapIndexed { i, b ->
        JurnalDetailEntity(UUID.randomUUID().toString(), id, i, b.akun, b.akun, b.debet, b.kredit, b.keterangan)
    })
}
