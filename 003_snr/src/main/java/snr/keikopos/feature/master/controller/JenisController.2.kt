package snr.keikopos.feature.master.controller

import snr.keikopos.models.JenisModel

/**
 * Jenis missing from barangCountMap sort as if they had zero items.
 */
fun saringDanUrutJenis(
    listJenis: List<JenisModel>,
    searchQuery: String,
    urutKey: String,
    urutNaik: Boolean,
    tampilTerhapus: Boolean = false,
    barangCountMap: Map<String, Int> = emptyMap()
): List<JenisModel> {
    // Tahap Tombstone (sembunyikan yang terhapus kecuali diminta)
    var result = if (!tampilTerhapus) listJenis.filter { it.isDeleted == 0 } else listJenis

    // Tahap Search (kode dan nama)
    if (searchQuery.isNotBlank()) {
        // Case-insensitive match on kode or nama; a null nama never matches.
        result = result.filter {
            it.kode.contains(searchQuery, true) ||
            (it.nama?.contains(searchQuery, true) == true)
        }
    }

    // Sorting (menggunakan barangCountMap untuk hitungan barang per jenis)
    result = when (urutKey) {
        "kode" -> result.sortedBy { it.kode.lowercase() }
        "count", "jumlahBarang" -> result.sortedBy { barangCountMap[it.kode] ?: 0 }
        else -> result.sortedBy { it.nama?.lowercase() ?: "" }
    }

    // Terapkan Arah (Naik = asc, Turun = desc)
    if (!urutNaik) {
        // Reversing the stable ascending sort also flips ties, so equal keys appear in reverse
        // input order.
        result = result.reversed()
    }

    return result
}
