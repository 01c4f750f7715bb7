package snr.keikopos.services

import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.io.File
import java.net.ServerSocket
import snr.keikopos.data.SessionManager
import snr.keikopos.folderData
import snr.keikopos.server.RegistryService
import snr.keikopos.server.keikoModule

/**
 * The sync server this program embeds: it runs on this machine when the PC is the local server
 * (mode LOCAL_LAN), with the tenants' databases in `<data folder>/server`.
 */
object ServerManager {
    private var mesin: EmbeddedServer<*, *>? = null
    var registry: RegistryService? = null
        private set

    val berjalan: Boolean get() = mesin != null

    /**
     * Starts the server on [port] of every address of this machine; a running one stays. When the
     * port is taken (another program's server), this one serves nothing and the clients use that one.
     */
    @Synchronized
    fun startServer(port: Int = 8080) {
        if (mesin != null) return
        val r = registry ?: RegistryService(File(folderData(), "server")).also { registry = it }
        if (runCatching { ServerSocket(port).close() }.isFailure) {
            println("[ServerManager] Port $port sudah dipakai: memakai server yang ada di sana")
            return
        }
        mesin = embeddedServer(CIO, port = port, host = "0.0.0.0") { keikoModule(r) }.start(wait = false)
    }

    /** At the program's start, and when the mode is chosen: the server runs in mode LOCAL_LAN. */
    fun mulaiBilaServerLokal(mode: String = SessionManager.getInstance().operationMode) {
        if (mode == "LOCAL_LAN") startServer()
    }

    @Synchronized
    fun stopServer() {
        mesin?.stop(1000, 5000)
        mesin = null
    }

    /** Stops the server and closes the tenants' databases, so their files are free. */
    @Synchronized
    fun lepasLayanan() {
        stopServer()
        registry?.tutupSemua()
        registry = null
    }
}
