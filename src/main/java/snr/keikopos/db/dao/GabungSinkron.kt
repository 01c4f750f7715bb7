package snr.keikopos.db.dao

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.shared.saldo.hitungSaldoPihak

/** A pushed row the server did not store, and why. */
@Serializable
data class BarisDitolak(val id: String, val alasan: String)

/**
 * Splits pushed rows into fresh ones and stale ones: a row is stale when the stored row of the same
 * id ([loadLatest]) has a newer row version than the one it was edited from.
 */
suspend fun <E> pisahkanBasiKoreksiPihak(
    db: KeikoDatabase,
    table: String,
    incoming: List<E>,
    idOf: (E) -> String,
    rowVersionOf: (E) -> Long,
    loadLatest: suspend (String) -> E?,
): Pair<List<E>, List<BarisDitolak>> {
    val segar = mutableListOf<E>()
    val basi = mutableListOf<BarisDitolak>()
    for (e in incoming) {
        val lama = loadLatest(idOf(e))
        if (lama != null && rowVersionOf(e) < rowVersionOf(lama)) {
            basi += BarisDitolak(idOf(e), "$table basi: versi ${rowVersionOf(e)} lebih lama dari ${rowVersionOf(lama)}")
        } else segar += e
    }
    return segar to basi
}

/**
 * A customer with its unpaid sum counted again from its live sales (what they leave unpaid,
 * sisaHutang) and its balance from it: after a sale, its edit or void, a receipt on an invoice, a
 * sales return set off against it, and over a push, where the paid sum is the pushed one.
 */
suspend fun gabungSaldoCustomer(db: KeikoDatabase, c: CustomerModel): CustomerModel {
    val kurang = db.jualDao().sisaHutangCustomer(c.kode)
    return c.copy(kurangBayar = kurang, saldo = hitungSaldoPihak(c.saldoAwal, kurang, c.bayar))
}

/**
 * Stores the customer [kode] with its balance counted again ([gabungSaldoCustomer]) under [versi]; its sync
 * flag stays, as the server counts the sum again from the sales it is sent.
 */
suspend fun perbaruiSaldoCustomer(db: KeikoDatabase, kode: String?, versi: Long) {
    val c = db.customerDao().selectByKode(kode ?: return) ?: return
    db.customerDao().upsert(gabungSaldoCustomer(db, c).copy(rowVersion = versi))
}

/** Once pushed sales (JualHead) are stored, their customers' balances are counted again, for the pull. */
suspend fun perbaruiSaldoSesudahPush(db: KeikoDatabase, tabel: String, baris: List<JsonObject>) {
    if (tabel != "JualHead") return
    val versi = System.currentTimeMillis()
    baris.mapNotNull { it["customer"]?.jsonPrimitive?.contentOrNull }.toSet().forEach { perbaruiSaldoCustomer(db, it, versi) }
}

/** A supplier pushed over a stored one keeps its pushed unpaid and paid sums; the balance is counted again from them. */
fun gabungSaldoSupplier(incoming: SupplierModel): SupplierModel =
    incoming.copy(saldo = hitungSaldoPihak(incoming.saldoAwal, incoming.kurangBayar, incoming.bayar))
