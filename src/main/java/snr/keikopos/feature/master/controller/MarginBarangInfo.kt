package snr.keikopos.feature.master.controller

/**
 * Hasil hitung margin/markup barang.
 */
data class MarginBarangInfo(
    val selisihRp: Double,
    val persenMargin: Double,
    val persenMarkup: Double
)
