package snr.keikopos.db.maintenance

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.JualHeadEntity

/**
 * Sales paid in cash alone whose payment method says otherwise: how many, how many of them still
 * name a bank/EDC account, and the first of them ([contoh]).
 */
data class HasilNormalkanMetodeBayar(val notaSalahMetode: Int, val bankDikosongkan: Int, val contoh: List<JualHeadEntity>)

/**
 * Finds the live sales with no card amount and nothing owed whose method is not TUNAI; when
 * [menerapkan], relabels them TUNAI, clears the bank/EDC account and card number left on them and
 * marks them for the sync. [batas] is how many come back as [HasilNormalkanMetodeBayar.contoh].
 */
suspend fun normalkanMetodeBayarNotaLama(db: KeikoDatabase, menerapkan: Boolean, batas: Int): HasilNormalkanMetodeBayar {
    val dao = db.jualDao()
    val salah = dao.selectRiwayat(0).filter { it.card == 0.0 && it.sisaHutang == 0.0 && !it.metodeBayar.equals("TUNAI", true) }
    val adaBank = salah.count { !it.bank.isNullOrBlank() || !it.noKartu.isNullOrBlank() }
    if (menerapkan) salah.forEach {
        dao.upsertHead(it.copy(metodeBayar = "TUNAI", bank = null, noKartu = null, isSynced = 0, rowVersion = it.rowVersion + 1))
    }
    return HasilNormalkanMetodeBayar(salah.size, adaBank, salah.take(batas))
}
