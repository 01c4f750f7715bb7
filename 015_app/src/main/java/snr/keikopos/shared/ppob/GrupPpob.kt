package snr.keikopos.shared.ppob

import snr.keikopos.models.MoPulPricelistModel

/** The products of one PPOB category or brand; icon may prefix its name. */
data class GrupPpob(val nama: String, val daftar: List<MoPulPricelistModel>, val icon: String = "") {
    val jumlah: Int get() = daftar.size
}
