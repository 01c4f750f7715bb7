package snr.keikopos.feature.master.controller

import snr.keikopos.models.v_BarangModel
import snr.keikopos.util.cocokKata

/*
 * Controller murni-Kotlin untuk fitur Barang.
 *
 * Tanpa sedikitpun import `androidx.compose.*`.
 * Semua fungsi di sini menerima state eksplisit sebagai parameter dan
 * mengembalikan hasil komputasi. Tidak mengakses DAO/Repository.
 */

/**
 * Hitung margin harga-modal ↔ harga jual untuk satu barang.
 *
 * Return margin nol jika hpp/harga tidak tersedia atau harga <= 0.
 */
fun hitungMarginBarang(hpp: Double?, hargaJual: Double?): MarginBarangInfo {
    if (hpp == null || hargaJual == null || hargaJual <= 0.0) {
        return MarginBarangInfo(0.0, 0.0, 0.0)
    }
    val selisih = hargaJual - hpp
    val persenMargin = if (hargaJual > 0) (selisih / hargaJual) * 100 else 0.0
    // Example: hpp 80 and price 100 give a difference of 20, a 20% margin and a 25% markup. A zero
    // hpp gives a markup of 0.
    val persenMarkup = if (hpp > 0) (selisih / hpp) * 100 else 0.0
    return MarginBarangInfo(selisih, persenMargin, persenMarkup)
}

/**
 * Saring dan urutkan daftar barang mentah.
 *
 * Langkah: groupBy kode → ambil baris pertama →
 * filter tombstone → pencarian kata → urutkan by field → arah (asc/desc).
 */
fun saringDanUrutBarang(
    listBarang: List<v_BarangModel>,
    searchQuery: String,
    urutKey: String,
    urutNaik: Boolean,
    tampilTerhapus: Boolean = false,
    farmasiIndeks: Map<String, List<String>> = emptyMap()
): List<v_BarangModel> {
    // Keeps only the first row for each kode, in input order.
    val grouped = listBarang
        .groupBy { it.kode }
        .map { it.value.first() }

    val setelahTombstone = if (!tampilTerhapus) grouped.filter { it.isDeleted == 0 } else grouped

    val tersaring = if (searchQuery.isBlank()) setelahTombstone else setelahTombstone.filter { b ->
        val farmasiFields = farmasiIndeks[b.kode] ?: emptyList()
        val parts = listOf(b.kode, b.nama) + farmasiFields
        cocokKata(*parts.toTypedArray(), query = searchQuery)
    }

    // Unknown keys sort by name. A null value sorts as 0 or as an empty string.
    val sorted = when (urutKey) {
        "kode" -> tersaring.sortedBy { it.kode.lowercase() }
        "harga" -> tersaring.sortedBy { it.harga ?: 0.0 }
        "stok" -> tersaring.sortedBy { it.stok ?: 0.0 }
        else -> tersaring.sortedBy { it.nama?.lowercase() ?: "" }
    }
    // reversed() also flips the order of equal keys from the stable sort.
    return if (urutNaik) sorted else sorted.reversed()
}
