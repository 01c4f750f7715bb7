package snr.keikopos.feature.laporan

import kotlinx.coroutines.runBlocking
import snr.keikopos.db.DatabaseHelper

/**
 * Whether the tenant keeps serial-unit or production data, which shows their report groups. This
 * build has no production tables yet, so no production data is kept.
 */
object LaporanSectionVisibility {
    fun adaDataBarangUnit(): Boolean =
        runBlocking { DatabaseHelper.getDatabase().barangUnitDao().countLive() > 0 }
    fun adaDataProduksi(): Boolean = false
}
