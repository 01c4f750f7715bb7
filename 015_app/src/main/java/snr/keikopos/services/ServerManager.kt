package snr.keikopos.services

/**
 * The embedded sync server of this device. Only what the settings call stands here; the server
 * itself (its start in LOCAL_LAN mode) comes with the sync-server issue.
 */
object ServerManager {
    /** True while the embedded server runs. */
    var berjalan = false
        private set

    fun stopServer() {
        berjalan = false
    }

    /** Gives up the service of this device as the LAN server (after [stopServer]). */
    fun lepasLayanan() {
        berjalan = false
    }
}
