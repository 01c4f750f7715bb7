package snr.keikopos.services

import snr.keikopos.data.AppSettingService
import snr.keikopos.db.DatabaseHelper

/**
 * What the status bar shows of this device: rows waiting to be sent, the device's role, where it
 * reads its data, its server, and the last pull and push.
 */
data class DiagnosaPerangkat(
    val stokPending: Int = 0,
    val peran: String = "-",
    val baca: String = "-",
    val server: String = "-",
    val tarikTerakhir: String = "-",
    val kirimTerakhir: String = "-",
)

suspend fun bacaDiagnosaPerangkat(mode: String): DiagnosaPerangkat {
    val setting = AppSettingService()
    return DiagnosaPerangkat(
        stokPending = DatabaseHelper.getDatabase().stockDao().countPending(),
        peran = if (mode == "STAND_ALONE") "mandiri" else if (ServerManager.berjalan) "server" else "klien",
        baca = if (mode == "CLOUD_VPS") "cloud" else "lokal",
        server = if (mode == "STAND_ALONE") "-" else BaseUrl.ROOT_URL,
        tarikTerakhir = setting.getItem("sync_tarik_terakhir") ?: "-",
        kirimTerakhir = setting.getItem("sync_kirim_terakhir") ?: "-",
    )
}
