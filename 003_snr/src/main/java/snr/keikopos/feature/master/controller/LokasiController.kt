package snr.keikopos.feature.master.controller

import snr.keikopos.models.LokasiModel
import snr.keikopos.util.cocokKata

/**
 * Menjalankan filter tombstone, pencarian multi-kata,
 * dan pengurutan berdasarkan kolom serta arah yang ditentukan.
 */
fun saringDanUrutLokasi(
    listLokasi: List<LokasiModel>,
    searchQuery: String,
    urutKey: String,
    urutNaik: Boolean,
    tampilTerhapus: Boolean = false
): List<LokasiModel> {
    // Tahap Tombstone (sembunyikan yang terhapus kecuali diminta)
    var result = if (!tampilTerhapus) listLokasi.filter { it.isDeleted == 0 } else listLokasi

    // Tahap Search (cocokKata pada kode dan nama)
    if (searchQuery.isNotBlank()) {
        // A null nama is searched as an empty string, so only kode can match that entry.
        result = result.filter { lokasi ->
            val sourceStrings = arrayOf(lokasi.kode, lokasi.nama ?: "")
            cocokKata(sourceStrings, searchQuery)
        }
    }

    // Sorting
    result = when (urutKey) {
        "nama" -> result.sortedBy { it.nama?.lowercase() ?: "" }
        else -> result.sortedBy { it.kode.lowercase() } // default ke kode
    }

    // Terapkan Arah (Naik = asc, Turun = desc)
    if (!urutNaik) {
        // Reversing the stable ascending sort also flips ties, so equal keys appear in reverse
        // input order.
        result = result.reversed()
    }

    return result
}
