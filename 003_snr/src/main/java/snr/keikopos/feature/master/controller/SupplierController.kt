package snr.keikopos.feature.master.controller

import snr.keikopos.models.SupplierModel
import snr.keikopos.util.cocokKata

fun saringDanUrutSupplier(
    listSupplier: List<SupplierModel>,
    searchQuery: String,
    urutKey: String,
    urutNaik: Boolean,
    tampilTerhapus: Boolean = false
): List<SupplierModel> {
    // Rows with any isDeleted other than 0 are hidden.
    val setelahTombstone = if (!tampilTerhapus) listSupplier.filter { it.isDeleted == 0 } else listSupplier
    val tersaring = if (searchQuery.isBlank()) setelahTombstone else {
        setelahTombstone.filter { s ->
            cocokKata(arrayOf(s.kode, s.nama, s.alamat, s.telepon, s.cp, s.email), searchQuery)
        }
    }
    val sorted = when (urutKey) {
        "kode" -> tersaring.sortedBy { it.kode.lowercase() }
        "kontak", "cp" -> tersaring.sortedBy { (it.cp ?: "").lowercase() }
        "hp", "telepon" -> tersaring.sortedBy { (it.telepon ?: "").lowercase() }
        "saldo" -> tersaring.sortedBy { it.saldo ?: 0.0 }
        else -> tersaring.sortedBy { (it.nama ?: "").lowercase() }
    }
    // Descending reverses the whole sorted list, so tied rows also swap order.
    return if (urutNaik) sorted else sorted.reversed()
}
fun buatKodeSupplierS0001(semuaKode: Iterable<String>, prefix: String = "S"): String {
    var maxNum = 0
    semuaKode.forEach { kode ->
        if (kode.startsWith(prefix)) {
            // A non-numeric suffix counts as 0; codes S0009, S12 and SX yield S0013.
            val num = kode.substring(prefix.length).toIntOrNull() ?: 0
            if (num > maxNum) maxNum = num
        }
    }
    // Padding never truncates, so after S9999 comes S10000.
    return "$prefix${(maxNum + 1).toString().padStart(4, '0')}"
}
