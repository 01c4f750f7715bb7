package snr.keikopos.feature.laporan

import kotlinx.coroutines.runBlocking
import snr.keikopos.db.DatabaseHelper

/** Whether the tenant keeps serial-unit or production data, which shows their report groups. */
object LaporanSectionVisibility {
    fun adaDataBarangUnit(): Boolean =
        runBlocking { DatabaseHelper.getDatabase().barangUnitDao().countLive() > 0 }
    fun adaDataProduksi(): Boolean =
        runBlocking { DatabaseHelper.getDatabase().productionOrderDao().countLive() > 0 }
}
