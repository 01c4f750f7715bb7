package snr.keikopos.shared.pecah

import snr.keikopos.models.v_BarangModel

/** Items that are split into others (pecah stok). */
object ResepPecahStock {
    /** The item list in display order: live items first, by name. */
    fun urutkanProduk(list: List<v_BarangModel>): List<v_BarangModel> =
        list.sortedWith(compareBy({ it.isDeleted }, { it.nama?.lowercase() ?: "" }))
}
