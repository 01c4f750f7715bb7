package snr.keikopos.server

import java.net.ServerSocket
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import snr.keikopos.services.ServerManager
import snr.keikopos.services.seedRegistryServerLokal
import snr.keikopos.siapkanFolderUji

/** The program's sync server on a free port of this machine, once per test JVM. */
val portUji: Int by lazy {
    siapkanFolderUji()
    ServerSocket(0).use { it.localPort }.also { ServerManager.startServer(it) }
}

/** A new tenant the server knows, with licence token "tok". */
fun tenantUji(): String = "uji-${System.nanoTime()}@toko.id".also { portUji; seedRegistryServerLokal(it, "tok") }

fun tenantDbUji(email: String) = ServerManager.registry!!.getTenantDb(email)!!

/** Sends [badan] (GET when null) to [jalur] of the server; status and body. */
fun mintaUji(jalur: String, badan: String? = null, token: String? = "tok"): Pair<Int, String> {
    val b = HttpRequest.newBuilder(URI("http://127.0.0.1:$portUji$jalur")).header("Content-Type", "application/json")
    token?.let { b.header("Authorization", "Bearer $it") }
    if (badan != null) b.POST(HttpRequest.BodyPublishers.ofString(badan))
    val j = HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString())
    return j.statusCode() to j.body()
}
