package snr.keikopos.feature.laporan

/**
 * Whether the tenant keeps serial-unit or production data, which shows their report groups. This
 * build has no unit or production tables yet, so neither is kept.
 */
object LaporanSectionVisibility {
    fun adaDataBarangUnit(): Boolean = false
    fun adaDataProduksi(): Boolean = false
}
