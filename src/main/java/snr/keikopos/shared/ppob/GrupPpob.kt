package snr.keikopos.shared.ppob

import snr.keikopos.models.MoPulPricelistModel

/** The products of one PPOB category or brand. */
data class GrupPpob(val nama: String, val daftar: List<MoPulPricelistModel>) {
    val jumlah: Int get() = daftar.size
}
