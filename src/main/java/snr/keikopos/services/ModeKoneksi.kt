package snr.keikopos.services

/** The operation modes: STAND_ALONE, LOCAL_LAN (a server on the shop's LAN) and CLOUD_VPS. */
object ModeKoneksi {
    /** True for the mode that works through a server on the shop's LAN. */
    fun memakaiServerLokal(mode: String): Boolean = mode == "LOCAL_LAN"
}
