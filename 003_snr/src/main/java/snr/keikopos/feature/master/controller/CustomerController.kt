package snr.keikopos.feature.master.controller

import snr.keikopos.models.CustomerModel
import snr.keikopos.util.cocokKata

/**
 * Drops tombstoned rows unless tampilTerhapus is set, applies the text search, then sorts by
 * urutKey.
 */
fun saringDanUrutCustomer(
    listCustomer: List<CustomerModel>,
    searchQuery: String,
    urutKey: String,
    urutNaik: Boolean,
    tampilTerhapus: Boolean = false
): List<CustomerModel> {
    // Filter berdasarkan status terhapus (tombstone)
    val setelahTombstone = if (tampilTerhapus) {
        listCustomer
    } else {
        // Any nonzero isDeleted counts as deleted and is hidden.
        listCustomer.filter { it.isDeleted == 0 }
    }
    // Filter berdasarkan pencarian teks
    val tersaring = if (searchQuery.isBlank()) {
        setelahTombstone
    } else {
        setelahTombstone.filter { customer ->
            cocokKata(
                customer.kode, customer.nama, customer.telepon, customer.alamat, customer.region,
                target = searchQuery
            )
        }
    }
    // Unknown keys sort by nama, null point or saldo sorts as 0.0, and text keys ignore case.
    val hasil = when (urutKey) {
        "kode" -> tersaring.sortedBy { it.kode.lowercase() }
        "limit" -> tersaring.sortedBy { it.limitPiutang }
        "point" -> tersaring.sortedBy { it.point ?: 0.0 }
        "saldo" -> tersaring.sortedBy { it.saldo ?: 0.0 }
        else -> tersaring.sortedBy { it.nama.lowercase() }
    }
    // Descending order reverses the whole ascending list, so tied entries also flip order.
    return if (urutNaik) hasil else hasil.reversed()
}
