package snr.keikopos.db.dao

import kotlinx.serialization.Serializable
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
 * A customer pushed over a stored one: the unpaid and paid sums only grow, so each keeps the larger
 * of the two, and the balance is counted again from them.
 */
fun gabungSaldoCustomer(existing: CustomerModel?, incoming: CustomerModel): CustomerModel {
    if (existing == null) return incoming
    val kurang = maxOf(existing.kurangBayar ?: 0.0, incoming.kurangBayar ?: 0.0)
    val bayar = maxOf(existing.bayar ?: 0.0, incoming.bayar ?: 0.0)
    return incoming.copy(kurangBayar = kurang, bayar = bayar, saldo = hitungSaldoPihak(incoming.saldoAwal, kurang, bayar))
}

/** The same for a supplier's payable balance. */
fun gabungSaldoSupplier(existing: SupplierModel?, incoming: SupplierModel): SupplierModel {
    if (existing == null) return incoming
    val kurang = maxOf(existing.kurangBayar ?: 0.0, incoming.kurangBayar ?: 0.0)
    val bayar = maxOf(existing.bayar ?: 0.0, incoming.bayar ?: 0.0)
    return incoming.copy(kurangBayar = kurang, bayar = bayar, saldo = hitungSaldoPihak(incoming.saldoAwal, kurang, bayar))
}
